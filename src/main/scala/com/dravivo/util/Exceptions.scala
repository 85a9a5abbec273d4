package com.dravivo.util

/** Helpers on exceptions. */
object Exceptions {
  /** The first throwable of the given class in the chain of causes starting at t; null when there is none. */
  def findException[T](t: Throwable, cls: Class[T]): T = {
    var current = t
    while (current != null && !cls.isInstance(current)) current = if (current.getCause eq current) null else current.getCause
    if (current == null) null.asInstanceOf[T] else cls.cast(current)
  }
}
