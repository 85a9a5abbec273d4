/*
 * Forwards a consumer function and its argument to ScalaDispatcher.consume.
 */
package com.dravivo

object ScalaBridge {
  def consume[T <: AnyRef](o: T, function: T => Unit): Unit = 
    ScalaDispatcher.consume(o, function)
}
