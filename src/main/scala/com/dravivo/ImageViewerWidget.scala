/*
 * Entity-bound widget that shows an image. It stores a click behaviour, an image source element, a
 * default image string, width and height as Ints, and a thumbnail flag. Numeric fields start at 0,
 * the flag starts at false, and reference fields start at null until set. Every read method
 * returns its getter's result, so a subclass override of a getter is seen by both.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class ImageViewerWidget(element: ModelElement) extends EntityDataWidget(element) {

  /**
   * Typed as the abstract ClickBehaviorBase, so any subclass of it, such as DefaultClickBehavior,
   * can be stored here.
   */
  @ModelProperty(name = "OnClickBehavior")
  private var onClickBehavior: ClickBehaviorBase = _

  @ModelProperty(name = "ImageViewerSource")
  private var imageViewerSource: ImageViewerSource = _

  @ModelProperty(name = "DefaultImage")
  private var defaultImage: String = _

  /**
   * No range check: setWidth and setHeight store any Int, including 0 or negative values.
   */
  @ModelProperty(name = "Width")
  private var width: Int = _

  @ModelProperty(name = "Height")
  private var height: Int = _

  @ModelProperty(name = "ShowAsThumbnail")
  private var showAsThumbnail: Boolean = _

  def getOnClickBehavior: ClickBehaviorBase = onClickBehavior

  def setOnClickBehavior(onClickBehavior: ClickBehaviorBase): Unit = this.onClickBehavior = onClickBehavior

  def getImageViewerSource: ImageViewerSource = imageViewerSource

  def setImageViewerSource(imageViewerSource: ImageViewerSource): Unit = this.imageViewerSource = imageViewerSource

  def getDefaultImage: String = defaultImage

  def setDefaultImage(defaultImage: String): Unit = this.defaultImage = defaultImage

  def getWidth: Int = width

  def setWidth(width: Int): Unit = this.width = width

  def getHeight: Int = height

  def setHeight(height: Int): Unit = this.height = height

  def isShowAsThumbnail: Boolean = showAsThumbnail

  def setShowAsThumbnail(showAsThumbnail: Boolean): Unit = this.showAsThumbnail = showAsThumbnail

  def readOnClickBehavior: ClickBehaviorBase = getOnClickBehavior

  def readImageViewerSource: ImageViewerSource = getImageViewerSource

  def readDefaultImage: String = getDefaultImage

  def readWidth: Int = getWidth

  def readHeight: Int = getHeight

  def readShowAsThumbnail: Boolean = isShowAsThumbnail

}
