/*
 * Deletes every object whose identifier string is listed under labelString58, resolving them
 * together through retrieveIdList, and returns an empty map.
 */
package com.dravivo

import com.dravivo.core.component.ICore
import org.json.JSONObject

import scala.collection.JavaConverters._

class DeleteObjectsAction(private val core: ICore)
    extends ClientAction {

  setNameChecked(ClientKeys.labelString94)

  def execute (json: JSONObject): java.util.Map[String, AnyRef] = {
    // Each element is cast to String, so a non-string entry throws ClassCastException.
    val objectsGuid = json.getJSONArray(ClientKeys.labelString58).toList.asScala.map(o => core.createDravivoIdentifier(o.asInstanceOf[String]))
    core.delete(getContext, core.retrieveIdList(getContext, objectsGuid.toList.asJava))
    Map[String, AnyRef]().asJava
  }
}
