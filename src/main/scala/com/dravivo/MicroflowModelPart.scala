/*
 * An AbstractModelPart holding one MicroflowSettings reference, null until set;
 * getMicroflowSettingsRef returns that same object through the getter, not a copy.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelProperty
import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class MicroflowModelPart(uuid:UUID, element:ModelElement) extends AbstractModelPart(uuid, element)  {

  def this(element:ModelElement) = this(null, element)

  @ModelProperty(name="MicroflowSettings")
  private var microflowSettings:MicroflowSettings = _

  def getMicroflowSettings:MicroflowSettings = microflowSettings

  def setMicroflowSettings(microflowSettings:MicroflowSettings){
    this.microflowSettings = microflowSettings
  }

  def getMicroflowSettingsRef:MicroflowSettings = this.getMicroflowSettings

}
