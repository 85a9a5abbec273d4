/*
 * Admin action that enables microflow debugging with the password from the request and returns an
 * empty JSON object; failures from the debugger are rethrown wrapped in an AdminException.
 */
package com.dravivo

import com.dravivo.core.component.MxRuntime
import com.dravivo.core.conf.AdminActionConstants
import com.dravivo.m2ee.api.AdminException
import org.apache.commons.lang3.StringUtils
import org.json.JSONObject

class EnableDebuggerAction(runtime: MxRuntime) extends RuntimeAdminAction(runtime) {
  this.setName(AdminActionConstants.ENABLE_DEBUGGER)
  this.setDescription("Enables debugging of microflows.")

  override def execute(request: JSONObject): JSONObject = {
    try {
      // org.json's getString throws JSONException when the key is absent, so a request without a
      // password also ends in the wrapped AdminException below.
      val password = request.getString("password")
      if (StringUtils.isEmpty(password)) {
        throw new AdminException("Password should not be empty.")
      }

      runtime.getMainComponent.debugger.enable(password)
    }
    catch {
      case e: Exception =>
        throw new AdminException("Error while enabling debugger.", e)
    }
    new JSONObject
  }

}
