/*
 * A FormattedElement that holds one ModelFormattingInfo as an annotated property, read and written
 * through a getter, a setter and an alias getter. The field stays null until it is set.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.model.forms.ModelFormattingInfo
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class FormattedValue(uuid: UUID, element: ModelElement) extends FormattedElement(uuid, element) {
  def this(element: ModelElement) = this(null, element)

  @ModelProperty(name = "FormattingInfo")
  private var formattingInfo: ModelFormattingInfo = _

  def getFormattingInfo: ModelFormattingInfo =
    formattingInfo

  def setFormattingInfo(formattingInfo: ModelFormattingInfo): Unit = {
    this.formattingInfo = formattingInfo
  }

  // Aliases of the accessors above

  def getFormattingInfoAlias = getFormattingInfo
}
