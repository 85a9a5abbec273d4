/*
 * Pairs a widget name with an argument string; GenerateDocumentAction keeps a list of these. Both
 * start null and are stored as given, with no check that the name matches any DocumentElement's
 * name.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ ModelElement, ModelElementImpl, ModelProperty }

class DocumentTemplateParameterMapping(uuid: UUID,element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "WidgetName")
  private var widgetName: String = null

  @ModelProperty(name = "Argument")
  private var argument: String = null

  def getWidgetName: String = widgetName

  def setWidgetName(widgetName: String): Unit = {
    this.widgetName = widgetName
  }

  def getArgument: String = argument

  def setArgument(argument: String): Unit = {
    this.argument = argument
  }

  def getWidgetNameValue: String = getWidgetName

  def getArgumentValue: String = getArgument
}
