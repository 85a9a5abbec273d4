/*
 * Keeps the caller's session alive, but only when keep-alive is enabled in the configuration. An
 * empty map is returned in every case.
 */
package com.dravivo

import com.dravivo.ClientKeys._
import com.dravivo.core.conf.Configuration
import org.json.JSONObject

import java.util.{Map => JMap}
import scala.collection.JavaConverters._

class KeepAliveHandler(configuration: Configuration) extends ClientAction {

  setActionName(keepAliveName)

  override def execute(json: JSONObject): JMap[String, AnyRef] = {
    if (configuration.isKeepAliveEnabled)
      getContext.getSession.keepAlive()
    return Map[String, AnyRef]().asJava
  }
}
