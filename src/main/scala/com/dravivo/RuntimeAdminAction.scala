package com.dravivo

import com.dravivo.core.component.MxRuntime
import com.dravivo.m2ee.api.AdminException
import org.json.JSONObject

/**
 * An action of the runtime's administration interface: called by its name with a JSON request, it
 * answers JSON or fails with an AdminException.
 */
abstract class RuntimeAdminAction(runtime: MxRuntime) {
  private var name: String = _
  private var description: String = _

  def getName: String = name

  def setName(name: String): Unit = this.name = name

  def getDescription: String = description

  def setDescription(description: String): Unit = this.description = description

  @throws(classOf[AdminException])
  def execute(request: JSONObject): JSONObject
}
