/*
 * Creates an object of the entity named in the request, adds it to the session's client roots when
 * it is not null, and returns it, or null, under labelString55.
 */
package com.dravivo

import com.dravivo.core.component.ICore
import org.json.JSONObject

import scala.collection.JavaConverters._

class CreateObjectAction(private val core: ICore)
    extends ClientAction {

  setNameChecked(ClientKeys.labelString91)

  def execute(json: JSONObject): java.util.Map[String, AnyRef] = {
    val entity = json.getString(ClientKeys.labelString56)
    val newObject = core.create(getContext, entity)
    val session = getContext.getSession()
    if (newObject != null) {
      session.addToClientRoots(newObject.getId())
    }
    Map[String, AnyRef](ClientKeys.labelString55 -> newObject).asJava
  }
}
