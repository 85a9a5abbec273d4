/*
 * Abstract model element holding one mutable String, annotated as model property "Name", which is
 * null until setName runs; getName and getNameText both return it unchanged.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelElementImpl
import com.dravivo.modelstorage.ModelProperty

abstract class NamedWidget(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  
  @ModelProperty(name = "Name")
  private var name: String = _
  
  def this(element: ModelElement) {
    this(null, element)
  }
  
  def getName(): String = name

  def setName(name: String): Unit = this.name = name
  
  def getNameText(): String = getName
  
}
