/*
 * Describes an entity-bound image widget with a default image name, a thumbnail flag and an
 * integer width and height. Width and height start at 0 and are stored as given, with no range
 * check. getDefaultImageId and isThumbnail are aliases that return the name and flag unchanged.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ ModelElement, ModelProperty }

class DocumentTemplateDynamicImageViewer(uuid: UUID,element: ModelElement) extends EntityWidget(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "DefaultImageName")
  private var defaultImageName: String = null

  @ModelProperty(name = "UseThumbnail")
  private var useThumbnail = false

  @ModelProperty(name = "Width")
  private var width = 0

  @ModelProperty(name = "Height")
  private var height = 0

  def getDefaultImageName: String = defaultImageName

  def setDefaultImageName(defaultImageName: String): Unit = {
    this.defaultImageName = defaultImageName
  }

  def isUseThumbnail: Boolean = useThumbnail

  def setUseThumbnail(useThumbnail: Boolean): Unit = {
    this.useThumbnail = useThumbnail
  }

  def getWidth: Int = width

  def setWidth(width: Int): Unit = {
    this.width = width
  }

  def getHeight: Int = height

  def setHeight(height: Int): Unit = {
    this.height = height
  }

  def getDefaultImageNameValue: String = getDefaultImageName

  def isUseThumbnailValue: Boolean = isUseThumbnail

  def getWidthValue: Int = getWidth

  def getHeightValue: Int = getHeight

  /**
   * Returns the stored default image name; no separate id is kept.
   */
  def getDefaultImageId: String = getDefaultImageName
  def isThumbnail: Boolean = isUseThumbnail
}
