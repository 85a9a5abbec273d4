package com.dravivo.modules.microflowengine.debugger.internal

import com.dravivo.core.component.LocalComponent
import com.dravivo.modules.microflowengine.MicroflowEngineModule
import com.dravivo.modules.microflowengine.debugger.Debugger

/**
 * The microflow debugger, enabled with a password and disabled again. The runtime serves no debugger
 * client, so no client is connected and no microflow is paused.
 */
class DebuggerImpl(component: LocalComponent, engine: MicroflowEngineModule) extends Debugger {
  @volatile private var password: String = _

  override def enable(password: String): Unit = this.password = password

  override def disable(): Unit = password = null

  override def isEnabled: Boolean = password != null

  override def isClientConnected: Boolean = false

  override def getNumberOfPausedMicroflows: Int = 0
}
