/*
 * Pairs FormSettings2 with an entity name String; SpecializationFormsElement keeps an ordered list
 * of these next to its own FormSettings2.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}
import java.util.UUID

class FormBinding(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  @ModelProperty(name = "FormSettings")
  private var formSettings: FormSettings2 = _

  /**
   * Both fields start null until set, since they are reference fields initialised with = _.
   */
  @ModelProperty(name = "Entity")
  private var entity: String = _

  def getFormSettings: FormSettings2 = this.formSettings

  def setFormSettings(formSettings: FormSettings2): Unit = this.formSettings = formSettings

  def getEntity: String = this.entity

  def setEntity(entity: String): Unit = this.entity = entity

  def getFormSettingsValue: FormSettings2 = this.getFormSettings

  def getEntityValue: String = this.getEntity

  def this(element: ModelElement) = this(null, element)
}
