/*
 * Tells the system to refresh a list of objects. Ids and objects are stored separately in params
 * under their own keys, and both are filled after construction through the final setters; the
 * constructor sets only the type and target.
 */
package com.dravivo

import collection.JavaConversions._
import scala.collection.mutable.Buffer
import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.systemwideinterfaces.core.{IDravivoIdentifier, IFeedback, Feedback}
import com.dravivo.systemwideinterfaces.core.IDravivoObject

class RefreshObjectListFeedback(context: IContext) extends Feedback(null: IContext) {
  private val idsKey: String = "ObjectIds"
  private val objectsKey: String = "mxobjects"

  def getIdsKey: String = idsKey

  def getObjectsKey: String = objectsKey

  final def setObjectIds(objectIds: java.util.List[IDravivoIdentifier]) {
    // Each identifier is reduced to its numeric value as a decimal string, so an id whose toLong
    // is 42 is stored as "42".
    val buffer = objectIds map {_.toLong.toString}
    params.put(getIdsKey, buffer)
  }

  final def setObjects(objectList: java.util.List[IDravivoObject]) {
    params.put(getObjectsKey, objectList)
  }

  // the ids are stored as a Scala buffer and wrapped as a Java list on read
  final def getObjectIds: java.util.List[String] = bufferAsJavaList(params.get(getIdsKey).asInstanceOf[Buffer[String]])

  {
    feedbackType = IFeedback.Type.REFRESH_OBJECT_LIST
    targetType = IFeedback.TargetType.SYSTEM
  }
}
