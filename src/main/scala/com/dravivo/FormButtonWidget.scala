/*
 * Button that adds form settings and an entity name to the caption, image and style fields of
 * ButtonWidgetBase. Both new fields are null until set and are read through their getters.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class FormButtonWidget(element: ModelElement) extends ButtonWidgetBase(element) {

  @ModelProperty(name = "FormSettings")
  private var formSettings: FormSettings2 = _

  @ModelProperty(name = "Entity")
  private var entity: String = _

  def getFormSettings: FormSettings2 = formSettings

  def setFormSettings(formSettings: FormSettings2): Unit = this.formSettings = formSettings

  def getEntity: String = entity

  def setEntity(entity: String): Unit = this.entity = entity

  def readFormSettings: FormSettings2 = getFormSettings

  def readEntity: String = getEntity

}
