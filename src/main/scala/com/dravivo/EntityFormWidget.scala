/*
 * Action-button subtype that describes a form tied to an entity. It holds form settings, the
 * entity name as a string, an edit location and a persistence flag. Each value has a getter, a
 * setter and a read method that calls the getter.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class EntityFormWidget(element: ModelElement) extends ActionButtonBase(element) {

  @ModelProperty(name = "FormSettings")
  private var formSettings: FormSettings2 = _

  @ModelProperty(name = "Entity")
  private var entity: String = _

  @ModelProperty(name = "EditLocation")
  private var editLocation: FormLocation = _

  /**
   * Scala's default initialiser makes this false until setPersistent is called; its Boolean
   * accessor uses the is prefix instead of get.
   */
  @ModelProperty(name = "IsPersistent")
  private var persistent: Boolean = _

  def getFormSettings: FormSettings2 = formSettings

  def setFormSettings(formSettings: FormSettings2): Unit = this.formSettings = formSettings

  def getEntity: String = entity

  def setEntity(entity: String): Unit = this.entity = entity

  def getEditLocation: FormLocation = editLocation

  def setEditLocation(editLocation: FormLocation): Unit = this.editLocation = editLocation

  def isPersistent: Boolean = persistent

  def setPersistent(persistent: Boolean): Unit = this.persistent = persistent

  def readFormSettings: FormSettings2 = getFormSettings

  def readEntity: String = getEntity

  def readEditLocation: FormLocation = getEditLocation

  def readPersistent: Boolean = isPersistent

}
