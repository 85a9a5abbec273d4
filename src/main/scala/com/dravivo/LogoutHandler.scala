/*
 * Logs out the current session through the core, passes the request's JSON to ProfileUtil for
 * client-data logging and answers with status 200.
 */
package com.dravivo

import com.dravivo.ClientKeys._
import com.dravivo.core.component.ICore
import com.dravivo.core.util.ProfileUtil
import org.json.JSONObject

import java.util.{Map => JMap}
import scala.collection.JavaConverters._

class LogoutHandler(core: ICore) extends ClientAction {

  setActionName(logoutName)

  override def execute(json: JSONObject): JMap[String, AnyRef] = {

    // The session is taken from the context before logout, and the context is still passed to the
    // logging call afterwards.
    val session = getContext.getSession
    core.logout(session)

    ProfileUtil.logClientData(getContext, json)

    Map[String, AnyRef](
      (statusKey, Integer.valueOf(200))
    ).asJava
  }
}
