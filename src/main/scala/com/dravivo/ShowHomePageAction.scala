/*
 * Microflow action that redirects the session's client to its home page, skipping system sessions.
 */
package com.dravivo

import com.dravivo.modules.microflowengine.actions.MicroflowAction
import com.dravivo.modules.microflowengine.microflow.Microflow

class ShowHomePageAction(private val pageResolver: RuntimeHost) extends MicroflowAction {

  def getName(): String = {
    return "ShowHomePage"
  }

  def showHomePage(microflow: Microflow): Unit = {
    val context = microflow.getContext()
    val session = context.getSession()
    if (session.isSystemSession()) {
      // don't show home page for system session
      return
    }
    // Any value under the client profile key that is not a DeviceType, including an absent one,
    // falls back to DESKTOP.
    val clientType = session.getData().get(SessionDataKeys.clientProfileKey) match {
      case t: DeviceType => t
      case _ => DeviceType.DESKTOP
    }

    // The device's profile, with null as the first argument, selects the client profile that is
    // passed to the router.
    HomePageRouter.MODULE$.redirectToHomePage(pageResolver.getClientProfile(null, clientType.getProfile()), context, microflow.getCore())
  }

  def execute(microflow: Microflow): Any = {
    showHomePage(microflow)
  }

}
