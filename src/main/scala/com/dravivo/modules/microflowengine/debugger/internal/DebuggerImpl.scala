package com.dravivo.modules.microflowengine.debugger.internal

import java.util.concurrent.ConcurrentHashMap

import com.dravivo.core.component.LocalComponent
import com.dravivo.modules.microflowengine.MicroflowEngineModule
import com.dravivo.modules.microflowengine.debugger.Debugger

/**
 * The microflow debugger. Enabling it with a password lets a debugger client connect with that
 * password; microflows it pauses are counted until they go on. Disabling it disconnects the client
 * and lets every paused microflow go on.
 */
class DebuggerImpl(component: LocalComponent, engine: MicroflowEngineModule) extends Debugger {
  @volatile private var password: String = _
  @volatile private var clientConnected = false
  private val paused = ConcurrentHashMap.newKeySet[AnyRef]()

  override def enable(password: String): Unit = this.password = password

  override def disable(): Unit = {
    password = null
    clientConnected = false
    paused.synchronized { paused.clear(); paused.notifyAll() }
  }

  override def isEnabled: Boolean = password != null

  /** A debugger client connects with the password the debugger was enabled with. */
  def connectClient(clientPassword: String): Boolean = {
    clientConnected = isEnabled && clientPassword == password
    clientConnected
  }

  override def isClientConnected: Boolean = clientConnected

  override def getNumberOfPausedMicroflows: Int = paused.size
}
