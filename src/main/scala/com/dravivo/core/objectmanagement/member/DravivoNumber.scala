package com.dravivo.core.objectmanagement.member

import com.dravivo.core.objectmanagement.DravivoObject
import com.dravivo.systemwideinterfaces.core.IContext

/** A numeric attribute: its value from a number or from the number's text. */
abstract class DravivoNumber[T <: AnyRef](owner: DravivoObject, name: String, kind: String) extends DravivoObjectMember[T](owner, name) {
  override protected def defaultValue: T = null.asInstanceOf[T]

  protected def fromNumber(n: java.math.BigDecimal): T

  override protected def convert(context: IContext, raw: AnyRef): T = raw match {
    case null => defaultValue
    case s: String if s.trim.isEmpty => defaultValue
    case other =>
      val number = try new java.math.BigDecimal(other.toString.trim) catch {
        case _: NumberFormatException =>
          throw new IllegalArgumentException("'" + other + "' is not a valid " + kind + " for '" + name + "'.")
      }
      try fromNumber(number) catch {
        case _: ArithmeticException => throw new IllegalArgumentException("'" + other + "' is not a valid " + kind + " for '" + name + "'.")
      }
  }
}

/** An integer attribute (32 bits). */
class DravivoInteger(owner: DravivoObject, name: String) extends DravivoNumber[java.lang.Integer](owner, name, "integer") {
  override protected def fromNumber(n: java.math.BigDecimal): java.lang.Integer = Integer.valueOf(n.intValueExact)
}

/** A long attribute (64 bits). */
class DravivoLong(owner: DravivoObject, name: String) extends DravivoNumber[java.lang.Long](owner, name, "long") {
  override protected def fromNumber(n: java.math.BigDecimal): java.lang.Long = java.lang.Long.valueOf(n.longValueExact)
}

/** An autonumber attribute: the database gives it its next number; the client cannot change it. */
class DravivoAutoNumber(owner: DravivoObject, name: String) extends DravivoNumber[java.lang.Long](owner, name, "number") {
  override protected def fromNumber(n: java.math.BigDecimal): java.lang.Long = java.lang.Long.valueOf(n.longValueExact)

  override def hasWriteAccess(context: IContext): Boolean = false
}

/** A floating point attribute. */
class DravivoFloat(owner: DravivoObject, name: String) extends DravivoNumber[java.lang.Double](owner, name, "number") {
  override protected def fromNumber(n: java.math.BigDecimal): java.lang.Double = java.lang.Double.valueOf(n.doubleValue)
}

/** A currency attribute: a number of which two decimals are kept. */
class DravivoCurrency(owner: DravivoObject, name: String) extends DravivoNumber[java.lang.Double](owner, name, "amount") {
  override protected def fromNumber(n: java.math.BigDecimal): java.lang.Double =
    java.lang.Double.valueOf(n.setScale(2, java.math.RoundingMode.HALF_UP).doubleValue)
}
