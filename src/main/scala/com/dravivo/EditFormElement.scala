/*
 * Client element holding FormSettings2, an entity name String, an edit FormLocation and a
 * persistence flag, each with get, set and Value accessors.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.UUID

class EditFormElement(uuid: UUID, element: ModelElement) extends ClientBaseElement(uuid, element) {
  @ModelProperty(name = "FormSettings")
  private var formSettings: FormSettings2 = _

  /**
   * entity and formSettings start null; FormBinding holds the same pair of properties under the
   * same names.
   */
  @ModelProperty(name = "Entity")
  private var entity: String = _

  @ModelProperty(name = "EditLocation")
  private var editLocation: FormLocation = _

  /**
   * The annotation name is IsPersistent, while the field is persistent and the getter
   * isPersistent; the Boolean defaults to false.
   */
  @ModelProperty(name = "IsPersistent")
  private var persistent: Boolean = _

  def getFormSettings: FormSettings2 = this.formSettings

  def setFormSettings(formSettings: FormSettings2): Unit = this.formSettings = formSettings

  def getEntity: String = this.entity

  def setEntity(entity: String): Unit = this.entity = entity

  def getEditLocation: FormLocation = this.editLocation

  def setEditLocation(editLocation: FormLocation): Unit = this.editLocation = editLocation

  def isPersistent: Boolean = this.persistent

  def setPersistent(persistent: Boolean): Unit = this.persistent = persistent

  def getFormSettingsValue: FormSettings2 = this.getFormSettings

  def getEntityValue: String = this.getEntity

  def getEditLocationValue: FormLocation = this.getEditLocation

  def isPersistentValue: Boolean = this.isPersistent

  def this(element: ModelElement) = this(null, element)
}
