package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.UUID

class EditFormElement(uuid: UUID, element: ModelElement) extends ClientBaseElement(uuid, element) {
  @ModelProperty(name = "FormSettings")
  private var formSettings: FormSettings = _

  @ModelProperty(name = "Entity")
  private var entity: String = _

  /**
   * editLocation starts null and persistent starts false until a setter runs.
   */
  @ModelProperty(name = "EditLocation")
  private var editLocation: EditLocationEnum = _

  /**
   * The annotation name is IsPersistent, while the field and accessors use persistent. Renaming
   * the field leaves the annotation name as is.
   */
  @ModelProperty(name = "IsPersistent")
  private var persistent: Boolean = _

  def getFormSettings: FormSettings = this.formSettings

  def setFormSettings(formSettings: FormSettings): Unit = this.formSettings = formSettings

  def getEntity: String = this.entity

  def setEntity(entity: String): Unit = this.entity = entity

  def getEditLocation: EditLocationEnum = this.editLocation

  def setEditLocation(editLocation: EditLocationEnum): Unit = this.editLocation = editLocation

  def isPersistent: Boolean = this.persistent

  def setPersistent(persistent: Boolean): Unit = this.persistent = persistent

  def getFormSettingsValue: FormSettings = this.getFormSettings

  def getEntityValue: String = this.getEntity

  def getEditLocationValue: EditLocationEnum = this.getEditLocation

  def isPersistentValue: Boolean = this.isPersistent

  def this(element: ModelElement) = this(null, element)
}
