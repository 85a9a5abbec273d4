/*
 * Pairs an entity name with the form settings to use for it. Both are stored as model properties
 * with get/set pairs and read* accessors.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelProperty, ModelElement}

class EntityFormSettings(element: ModelElement) extends ModelElement(element) {
  @ModelProperty(name = "FormSettings")
  private var formSettings: FormSettings2 = _
  /**
   * The entity is kept as a plain string name and is null until set.
   */
  @ModelProperty(name = "Entity")
  private var entity: String = _

  def getFormSettings: FormSettings2 = formSettings

  def setFormSettings(formSettings: FormSettings2): Unit = this.formSettings = formSettings

  def getEntity: String = entity

  def setEntity(entity: String): Unit = this.entity = entity

  def readFormSettings: FormSettings2 = getFormSettings

  def readEntity: String = getEntity

}
