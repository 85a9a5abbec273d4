/*
 * Action button that holds one FormSettings2 value as a model property. The value is null until
 * set and is exposed by get, set and read accessors.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelProperty, ModelElement}

class FormSettingsButton(element: ModelElement) extends ActionButtonBase(element) {
  @ModelProperty(name = "FormSettings")
  private var formSettings: FormSettings2 = _

  def getFormSettings: FormSettings2 = formSettings

  def setFormSettings(formSettings: FormSettings2): Unit = this.formSettings = formSettings

  def readFormSettings: FormSettings2 = getFormSettings

}
