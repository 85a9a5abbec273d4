/*
 * Loads one object by guid, follows a path string from it through the core, and adds every object
 * reached to the session's client roots before returning them.
 */
package com.dravivo

import com.dravivo.core.component.ICore
import org.json.JSONObject

import scala.collection.JavaConversions._

class PathRetrievalHandler(private val core: ICore) extends ClientAction {
  setNameChecked(ClientKeys.pathRetrievalName)

  override def execute(obj: JSONObject): java.util.Map[String, AnyRef] = {
    val guid = obj.getString(ClientKeys.guid)
    val path = obj.getString(ClientKeys.path)

    val id = core.createDravivoIdentifier(guid)
    val object_ = core.retrieveId(getContext, id)

    // Retrieve objects and add them as roots to the user's session
    val objects = core.retrieveByPath(getContext, object_, path)
    val session = getContext.getSession
    objects foreach (x => session.addToClientRoots(x.getId))

    // The Scala map is turned into the required java.util.Map by the implicit JavaConversions
    // conversion.
    Map(ClientKeys.result -> objects)
  }

}
