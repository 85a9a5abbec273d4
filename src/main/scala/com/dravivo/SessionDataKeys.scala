package com.dravivo

/** Keys of the web UI's configuration settings and of its entries in a session's data. */
object SessionDataKeys {
  val phoneAgentPattern = "PhoneUserAgentPattern"
  val tabletAgentPattern = "TabletUserAgentPattern"
  val deviceType = "deviceType"
  /** The profile's device type, as sessionInfo stores it. */
  val clientProfileKey = deviceType
  val clientData = "clientData"
  val sessionDataKey = "sessionData"
}
