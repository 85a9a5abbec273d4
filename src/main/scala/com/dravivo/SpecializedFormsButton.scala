/*
 * Action button that holds default form settings plus a list of per-entity form settings as model
 * properties. The list starts empty. readFormsForSpecializations returns an unmodifiable view of
 * the live list, not a copy.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelProperty, ModelElement}
import java.{util => javaUtil}

class SpecializedFormsButton(element: ModelElement) extends ActionButtonBase(element) {
  @ModelProperty(name = "FormSettings")
  private var formSettings: FormSettings2 = _
  @ModelProperty(name = "FormsForSpecializations", elementType = classOf[EntityFormSettings])
  private var formsForSpecializations: javaUtil.List[EntityFormSettings] = new javaUtil.ArrayList[EntityFormSettings]

  def getFormSettings: FormSettings2 = formSettings

  def setFormSettings(formSettings: FormSettings2): Unit = this.formSettings = formSettings

  def getFormsForSpecializations: javaUtil.List[EntityFormSettings] = formsForSpecializations

  /**
   * Nothing here checks for repeated entity names. Passing null makes readFormsForSpecializations
   * throw NullPointerException.
   */
  def setFormsForSpecializations(formsForSpecializations: javaUtil.List[EntityFormSettings]): Unit = this.formsForSpecializations = formsForSpecializations

  def readFormSettings: FormSettings2 = getFormSettings

  def readFormsForSpecializations: javaUtil.List[EntityFormSettings] = javaUtil.Collections.unmodifiableList(getFormsForSpecializations)

}
