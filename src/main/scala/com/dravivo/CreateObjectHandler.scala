/*
 * Instantiates a new object of the entity named in the request, registers its id as a client root
 * of the session and returns the object under the object key.
 */
package com.dravivo

import com.dravivo.ClientKeys._
import com.dravivo.core.component.ICore
import org.json.JSONObject

import java.util.{Map => JMap}
import scala.collection.JavaConverters._

class CreateObjectHandler(core: ICore) extends ClientAction {

  setActionName(createObjectName)

  override def execute(json: JSONObject): JMap[String, AnyRef] = {

    val entityName = json.getString(entityKey)

    val obj = core.instantiate(getContext, entityName)
    getContext.getSession.addToClientRoots(obj.getId)

    Map[String, AnyRef](
      objectKey -> obj
    ).asJava
  }
}
