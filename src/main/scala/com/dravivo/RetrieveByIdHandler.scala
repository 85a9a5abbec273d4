/*
 * Retrieves objects by identifier using a schema created from the schema holder whose GUID is
 * given in the request's options object. Every returned object id is added to the session's client
 * roots, and the object list is returned under the retrieved objects key.
 */
package com.dravivo

import com.dravivo.ClientKeys._
import com.dravivo.core.component.ICore
import org.json.JSONObject

import java.util.{Map => JMap}
import scala.collection.JavaConverters._

class RetrieveByIdHandler(core: ICore, runtimeHolder: RuntimeHost) extends ClientAction {

  setActionName(retrieveByIdName)

  def execute(json: JSONObject): JMap[String, AnyRef] = {

    val identifier = json.getString(identifierKey)
    // UUID.fromString throws IllegalArgumentException when the GUID text is malformed, so the
    // request fails before any retrieval.
    val schema = runtimeHolder.getSchemaHolder(java.util.UUID.fromString(json.getJSONObject(options).getString(guid))).createSchema

    val mxid = core.createDravivoIdentifier(identifier)

    val objects = core.retrieveByIdWithSchema(getContext, mxid, schema)

    val session = getContext.getSession
    objects.asScala.foreach { obj =>
      session.addToClientRoots(obj.getId)
    }

    Map[String, AnyRef](
      retrievedObjectsKey -> objects
    ).asJava
  }
}
