/*
 * Commits one object named by an identifier in the request and uses the returned map to report
 * whether the commit produced a result.
 */
package com.dravivo

import java.util.{LinkedHashMap => JLinkedHashMap}

import com.dravivo.core.component.ICore
import org.json.JSONObject

class CommitObjectAction(private val core: ICore) extends ClientAction {

  setNameChecked(ClientKeys.labelString92)

  override def execute(json: JSONObject): java.util.Map[String, AnyRef] = commitObject(json)

  def commitObject(json: JSONObject): JLinkedHashMap[String, AnyRef] = {
    val guid = json.getString(ClientKeys.labelString63)
    val obj = this.core.retrieveId(getContext, this.core.createDravivoIdentifier(guid))

    val tmp: JLinkedHashMap[String, AnyRef] = new JLinkedHashMap[String, AnyRef]()
    // When commit returns null, the map gets the number 560 under labelString61; otherwise it
    // stays empty.
    val result = Option(this.core.commit(getContext, obj))
    result match {
      case None =>
        tmp.put(ClientKeys.labelString61, Int.box(560))
      case _ =>
    }
    tmp
  }
}
