/*
 * An Action that carries one annotated property, its form settings, read and written through a
 * getter and a setter, with an alias getter.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ShowFormAction(uuid: UUID, element: ModelElement) extends Action(uuid, element) {
  /**
   * Forwards a null UUID to the primary constructor.
   */
  def this(element: ModelElement) = this(null, element)

  @ModelProperty(name = "FormSettings")
  private var formSettings: FormSettings = _

  def getFormSettings: FormSettings =
    formSettings

  def setFormSettings(formSettings: FormSettings): Unit = {
    this.formSettings = formSettings
  }

  // Aliases of the accessors above

  def getFormSettingsAlias = getFormSettings
}
