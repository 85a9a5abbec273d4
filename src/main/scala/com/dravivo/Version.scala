package com.dravivo

/** A version number such as 4.0.7: numbers separated by dots, compared number by number. */
class Version(parts: Array[Int]) extends Comparable[Version] {
  def getParts: Array[Int] = parts.clone()

  override def compareTo(other: Version): Int = {
    val others = other.getParts
    (0 until math.max(parts.length, others.length)).iterator
      .map(i => Integer.compare(if (i < parts.length) parts(i) else 0, if (i < others.length) others(i) else 0))
      .find(_ != 0).getOrElse(0)
  }

  override def equals(other: Any): Boolean = other match {
    case v: Version => compareTo(v) == 0
    case _ => false
  }

  override def hashCode: Int = parts.reverse.dropWhile(_ == 0).toSeq.hashCode

  override def toString: String = parts.mkString(".")
}

object Version {
  /** The version a text such as "4.0.7" writes; any other text is refused. */
  def fromString(text: String): Version = {
    val parts = text.trim.split("\\.")
    try new Version(parts.map(_.toInt))
    catch { case _: NumberFormatException => throw new IllegalArgumentException("'" + text + "' is not a version number.") }
  }
}
