/*
 * Holds a form name as a String, a ModelText title and a FormLocation, stored as
 * ModelProperty-tagged fields with plain accessors whose Value variants delegate to the getters.
 */
package com.dravivo

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}
import java.util.UUID

class FormSettings(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  /**
   * formTitle, form and location all start as null, since = _ on a reference field means null.
   */
  @ModelProperty(name = "FormTitle")
  private var formTitle: ModelText = _

  @ModelProperty(name = "Form")
  private var form: String = _

  @ModelProperty(name = "Location")
  private var location: FormLocation = _

  def getFormTitle: ModelText = this.formTitle

  def setFormTitle(formTitle: ModelText): Unit = this.formTitle = formTitle

  def getForm: String = this.form

  def setForm(form: String): Unit = this.form = form

  def getLocation: FormLocation = this.location

  def setLocation(location: FormLocation): Unit = this.location = location

  def getFormTitleValue: ModelText = this.getFormTitle

  def getFormValue: String = this.getForm

  def getLocationValue: FormLocation = this.getLocation

  def this(element: ModelElement) = this(null, element)
}
