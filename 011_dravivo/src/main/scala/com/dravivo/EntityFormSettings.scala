/*
 * Holds a form settings reference and an entity name on a ButtonBase subclass, each with a getter
 * and setter; both fields start as null until set.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelProperty
import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class EntityFormSettings(uuid:UUID, element:ModelElement) extends ButtonBase(uuid, element)  {

  def this(element:ModelElement) = this(null, element)

  @ModelProperty(name="FormSettings")
  private var formSettings:FormSettings = _

  @ModelProperty(name="Entity")
  private var entity:String = _

  def getFormSettings:FormSettings = formSettings

  def setFormSettings(formSettings:FormSettings){
    this.formSettings = formSettings
  }

  def getEntity:String = entity

  def setEntity(entity:String){
    this.entity = entity
  }

  /**
   * Both aliases go through the getters, so overriding getFormSettings or getEntity changes them
   * too.
   */
  def getFormSettingsRef:FormSettings = this.getFormSettings
  def getEntityName:String = this.getEntity

}
