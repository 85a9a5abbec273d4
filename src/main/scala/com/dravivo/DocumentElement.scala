/*
 * Abstract root of the document widget types here, holding one name string. getDisplayName and
 * getWidgetName both return that same name unchanged, so setting the name changes all three
 * results.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ ModelElement, ModelElementImpl, ModelProperty }

abstract class DocumentElement(uuid: UUID,element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "Name")
  private var name: String = null

  def getName: String = name

  def setName(name: String): Unit = {
    this.name = name
  }

  def getDisplayName: String = getName

  def getWidgetName: String = getName
}
