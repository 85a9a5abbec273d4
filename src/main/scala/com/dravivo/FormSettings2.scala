/*
 * Describes a form to open: its title text, the form as a string name and a location. All three
 * are model properties with get/set pairs and read* accessors that return the getter's value.
 */
package com.dravivo

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ModelProperty, ModelElement}

class FormSettings2(element: ModelElement) extends ModelElement(element) {
  @ModelProperty(name = "FormTitle")
  private var formTitle: ModelText = _
  @ModelProperty(name = "Form")
  private var form: String = _
  /**
   * Null until set, like the other two fields.
   */
  @ModelProperty(name = "Location")
  private var location: FormLocation = _

  def getFormTitle: ModelText = formTitle

  def setFormTitle(formTitle: ModelText): Unit = this.formTitle = formTitle

  def getForm: String = form

  def setForm(form: String): Unit = this.form = form

  def getLocation: FormLocation = location

  def setLocation(location: FormLocation): Unit = this.location = location

  def readFormTitle: ModelText = getFormTitle

  def readForm: String = getForm

  def readLocation: FormLocation = getLocation

}
