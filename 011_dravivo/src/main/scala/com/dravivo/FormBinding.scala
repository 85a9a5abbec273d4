package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}
import java.util.UUID

/**
 * Pairs form settings with an entity name given as a String. Both start null and are set
 * independently.
 */
class FormBinding(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  @ModelProperty(name = "FormSettings")
  private var formSettings: FormSettings = _

  @ModelProperty(name = "Entity")
  private var entity: String = _

  def getFormSettings: FormSettings = this.formSettings

  def setFormSettings(formSettings: FormSettings): Unit = this.formSettings = formSettings

  def getEntity: String = this.entity

  def setEntity(entity: String): Unit = this.entity = entity

  def getFormSettingsValue: FormSettings = this.getFormSettings

  def getEntityValue: String = this.getEntity

  def this(element: ModelElement) = this(null, element)
}
