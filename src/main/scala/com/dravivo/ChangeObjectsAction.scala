/*
 * Applies client-sent attribute changes to existing objects. Each top-level request key is an
 * object identifier whose value maps attribute names to values; parseObjectValues flattens those
 * values to strings, then execute looks the object up, skips it if the lookup gives null, adds it
 * to the session's client roots and hands the strings to the core's change.
 */
package com.dravivo

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.core.UserException
import com.dravivo.util.Exceptions
import org.json.JSONObject

import scala.collection.JavaConverters._
import scala.collection.mutable

class ChangeObjectsAction(private val core: ICore)
    extends ClientAction {

  setNameChecked(ClientKeys.labelString93)

  def execute(json: JSONObject) = {
    json.keys.asScala.foreach( key => {
      // This is parsed before the try, so a JSON error here escapes without becoming validation
      // feedback.
      val objectValues = parseObjectValues(key, json)
      try {
        val obj = Option(core.retrieveId(getContext, core.createDravivoIdentifier(key.toString)))
        obj.foreach(o => {
          getContext.getSession.addToClientRoots(o.getId())
          core.change(getContext, o, objectValues.asJava)
        })
      } catch {
        // A data-validation UserException located by Exceptions.findException is recorded on the
        // context, and the loop goes on with the next key; anything else is rethrown.
        case u: Exception =>
          Exceptions.findException(u, classOf[UserException]) match {
            case e: UserException => e.getCategory match {
              case UserException.ExceptionCategory.DataValidation => this.getContext.addDataValidation(e.getDataValidationFeedback())
              case _ => throw e
            }
            case _ => throw u
          }
      }
    })
    Map[String, AnyRef]().asJava
  }

  private def parseObjectValues(key: String, json: JSONObject) = {
      val objectValues = new mutable.HashMap[String, String]
      val objectValuesJSON = json.getJSONObject(key)
      objectValuesJSON.keys.asScala.foreach(k => {
        objectValues.put(k,
          if(objectValuesJSON.optJSONArray(k) != null) {
            // Array values are joined with commas, for example ["a","b"] becomes a,b.
            objectValuesJSON.getJSONArray(k).toList.asScala.mkString(",")
          } else {
            objectValuesJSON.optString(k, "")
          })
      })
      objectValues.toMap
  }
}
