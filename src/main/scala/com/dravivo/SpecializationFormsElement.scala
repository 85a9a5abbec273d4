/*
 * Client element holding a FormSettings2 and an ordered list of FormBinding entries, each pairing
 * its own FormSettings2 with an entity name.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.{Collections, List, UUID}

class SpecializationFormsElement(uuid: UUID, element: ModelElement) extends ClientBaseElement(uuid, element) {
  @ModelProperty(name = "FormSettings")
  private var formSettings: FormSettings2 = _

  /**
   * Starts as an empty ArrayList; the View getter wraps it read-only, and elements added through
   * getFormsForSpecializations show up in that view.
   */
  @ModelProperty(name = "FormsForSpecializations", elementType = classOf[FormBinding])
  private var formsForSpecializations: List[FormBinding] = new java.util.ArrayList[FormBinding]()

  def getFormSettings: FormSettings2 = this.formSettings

  def setFormSettings(formSettings: FormSettings2): Unit = this.formSettings = formSettings

  def getFormsForSpecializations: List[FormBinding] = this.formsForSpecializations

  /**
   * Replaces the list reference without copying, so later changes to the caller's list appear
   * here.
   */
  def setFormsForSpecializations(formsForSpecializations: List[FormBinding]): Unit = this.formsForSpecializations = formsForSpecializations

  def getFormSettingsValue: FormSettings2 = this.getFormSettings

  def getFormsForSpecializationsView: List[FormBinding] = Collections.unmodifiableList(this.getFormsForSpecializations)

  def this(element: ModelElement) = this(null, element)
}
