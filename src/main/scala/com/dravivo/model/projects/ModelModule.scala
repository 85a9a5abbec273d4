package com.dravivo.model.projects

import java.util

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** A module of the project with its documents. */
class ModelModule(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Name")
  protected var name: String = _
  @ModelProperty(name = "Documents", elementType = classOf[ModelDocument])
  protected var documents: util.List[ModelDocument] = new util.ArrayList[ModelDocument]()

  def getName: String = name

  /** The module's documents of the given class (subclasses included). */
  def getDocuments[T](documentClass: Class[T]): util.List[T] = {
    val result = new util.ArrayList[T]()
    val it = documents.iterator()
    while (it.hasNext) {
      val document = it.next()
      if (documentClass.isInstance(document)) result.add(documentClass.cast(document))
    }
    result
  }
}
