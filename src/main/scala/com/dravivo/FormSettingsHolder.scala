/*
 * Extends ModelElementBase with a single FormSettings2 model property. It is null until set and is
 * exposed through get, set and read accessors.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelProperty, ModelElement}

class FormSettingsHolder(element: ModelElement) extends ModelElementBase(element) {
  @ModelProperty(name = "FormSettings")
  private var formSettings: FormSettings2 = _

  def getFormSettings: FormSettings2 = formSettings

  def setFormSettings(formSettings: FormSettings2): Unit = this.formSettings = formSettings

  def readFormSettings: FormSettings2 = getFormSettings

}
