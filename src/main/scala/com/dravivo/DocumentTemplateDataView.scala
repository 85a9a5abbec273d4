/*
 * Describes an entity-bound widget that holds one contents drop zone and a microflow name, with
 * the entity path and name inherited from EntityWidget and DocumentElement. getContent and
 * getContentsValue both return the same contents zone.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ ModelElement, ModelProperty }

class DocumentTemplateDataView(uuid: UUID,element: ModelElement) extends EntityWidget(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "Contents")
  private var contents: DocumentTemplateDataViewDropZone = null

  /**
   * Stored as a plain string; nothing here resolves or checks the name.
   */
  @ModelProperty(name = "Microflow")
  private var microflow: String = null

  def getContents: DocumentTemplateDataViewDropZone = contents

  def setContents(contents: DocumentTemplateDataViewDropZone): Unit = {
    this.contents = contents
  }

  def getMicroflow: String = microflow

  def setMicroflow(microflow: String): Unit = {
    this.microflow = microflow
  }

  def getContentsValue: DocumentTemplateDataViewDropZone = getContents

  def getMicroflowValue: String = getMicroflow

  def getContent: DocumentTemplateDataViewDropZone = getContents
}
