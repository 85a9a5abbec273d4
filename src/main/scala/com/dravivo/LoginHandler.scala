/*
 * Logs a user in with the request's username and password and reports the outcome as an HTTP-style
 * status under the status key. A null session gives 401. On success the handler's context is
 * replaced with one from the new session and the session data is returned with 200. Core
 * exceptions are mapped to 401 or 402 when they involve an authentication or license error, and
 * are rethrown otherwise.
 */
package com.dravivo

import com.dravivo.ClientKeys._
import com.dravivo.core.CoreRuntimeException
import com.dravivo.core.component.ICore
import com.dravivo.core.util.license.LicenseRuntimeException
import com.dravivo.logging.ILogNode
import com.dravivo.systemwideinterfaces.core.AuthenticationRuntimeException
import com.dravivo.util.Exceptions
import org.json.JSONObject

import java.util.{Map => JMap}
import scala.collection.JavaConverters._
import scala.collection.mutable

class LoginHandler(core: ICore, runtimeHolder: RuntimeHost) extends ClientAction {

  setActionName(loginName)

  override def execute(json: JSONObject): JMap[String, AnyRef] = {

    val username = json.getString(usernameKey)
    val password = json.getString(passwordKey)

    // The insertion-ordered map keeps the session data entry ahead of the status entry in the
    // reply.
    val map = mutable.LinkedHashMap[String, AnyRef]()

    val node = runtimeHolder.getRootLogNode

    try {
      val session = core.login(username, password, this.getRequest)

      if (session == null) {
        map(statusKey) = 401.asInstanceOf[AnyRef] // 401 Unauthorized, false username/pass etc.
      } else {
        val user = session.getUser
        session.setUserAgent(this.getRequest.getHeader("User-Agent"))
        // The new context replaces the handler's own, so later calls to getContext see the
        // logged-in session.
        this.setContext(session.createContext())

        node.info("Login OK: user '" + user.getName + "' (Number of concurrent sessions: " + core.getNumberConcurrentSessions + ").")

        map.put(sessionResultKey, session.getData.get(SessionDataKeys.sessionDataKey))
        map.put(statusKey, 200.asInstanceOf[AnyRef]) // 200 OK
      }
    }
    catch {
      // Only these two exception types are mapped; any other exception leaves execute unhandled.
      case e: com.dravivo.core.CoreException => handleLoginError(e, map, node)
      case e: CoreRuntimeException => handleLoginError(e, map, node)
    }

    map.toMap.asJava
  }

  /**
   * Authentication is checked first, so an error that involves both an authentication and a
   * license exception yields 401, not 402.
   */
  private def handleLoginError(e: Exception, map: mutable.LinkedHashMap[String, AnyRef], node: ILogNode) {
    val ae = Exceptions.findException(e, classOf[AuthenticationRuntimeException])

    if (ae != null) {
      node.info(ae.getMessage)
      map(statusKey) = 401.asInstanceOf[AnyRef]
    } else {
      val le = Exceptions.findException(e, classOf[LicenseRuntimeException])

      if (le != null) {
        node.info(le.getMessage)
        map(statusKey) = 402.asInstanceOf[AnyRef]
      } else {
        throw e
      }
    }
  }
}
