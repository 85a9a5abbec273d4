/*
 * Abstract base for document elements tied to an entity path string; DocumentTemplateDataView and
 * DocumentTemplateDynamicImageViewer extend it. The path starts null and is not validated.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ ModelElement, ModelProperty }

abstract class EntityWidget(uuid: UUID,element: ModelElement) extends DocumentElement(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "EntityPath")
  private var entityPath: String = null

  def getEntityPath: String = entityPath

  def setEntityPath(entityPath: String): Unit = {
    this.entityPath = entityPath
  }

  def getEntityPathValue: String = getEntityPath
}
