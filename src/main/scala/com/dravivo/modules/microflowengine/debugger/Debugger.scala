package com.dravivo.modules.microflowengine.debugger

/** The microflow debugger: enabled with a password, it lets a client pause and step microflows. */
trait Debugger {
  def enable(password: String): Unit

  def disable(): Unit

  def isEnabled: Boolean

  def isClientConnected: Boolean

  def getNumberOfPausedMicroflows: Int
}
