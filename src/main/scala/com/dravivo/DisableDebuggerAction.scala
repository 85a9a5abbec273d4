/*
 * Admin action that disables microflow debugging on the runtime's main component and returns an
 * empty JSON object; any exception from the debugger is rethrown wrapped in an AdminException.
 */
package com.dravivo

import com.dravivo.core.component.MxRuntime
import com.dravivo.core.conf.AdminActionConstants
import com.dravivo.m2ee.api.AdminException
import org.json.JSONObject

class DisableDebuggerAction(runtime: MxRuntime) extends RuntimeAdminAction(runtime) {
  this.setName(AdminActionConstants.DISABLE_DEBUGGER)
  this.setDescription("Disables debugging of microflows.")

  override def execute(request: JSONObject): JSONObject = {
    try {
      runtime.getMainComponent.debugger.disable()
    }
    catch {
      case e: Exception =>
        throw new AdminException("Error while disabling debugger.", e)
    }
    new JSONObject
  }

}
