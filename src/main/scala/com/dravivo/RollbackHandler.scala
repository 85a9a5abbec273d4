/*
 * Rolls back the object named by the context's current identifier and returns the rolled-back
 * object under the rollback result key.
 */
package com.dravivo

import com.dravivo.core.component.ICore
import org.json.JSONObject

import scala.collection.JavaConversions._

class RollbackHandler(private val core: ICore) extends ClientAction {
  setNameChecked(ClientKeys.rollbackName)

  override def execute(obj: JSONObject): java.util.Map[String, AnyRef] = {
    val currentObject = core.retrieveId(getContext, getContext.getCurrentIdentifier)
    // If the current object does not load, the result value is null and no rollback call is made.
    val rollbackObject = if (currentObject != null) core.rollback(getContext, currentObject) else null
    Map(ClientKeys.rollbackResult -> rollbackObject)
  }

}
