/*
 * Admin action that reports the debugger's state as a JSON object with three fields: whether it is
 * enabled, whether a client is connected, and how many microflows are paused. The request content
 * is ignored.
 */
package com.dravivo

import com.dravivo.core.component.MxRuntime
import com.dravivo.core.conf.AdminActionConstants
import org.json.JSONObject

class GetDebuggerStatusAction(runtime: MxRuntime) extends RuntimeAdminAction(runtime) {
  this.setName(AdminActionConstants.GET_DEBUGGER_STATUS)
  this.setDescription("Get debugger status.")

  override def execute(request: JSONObject): JSONObject = {
    new JSONObject()
      .put("enabled", runtime.getMainComponent.debugger.isEnabled)
      .put("client_connected", runtime.getMainComponent.debugger.isClientConnected)
      .put("number_of_paused_microflows", runtime.getMainComponent.debugger.getNumberOfPausedMicroflows)
  }
}
