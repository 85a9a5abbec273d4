/*
 * Holds one image's name, raw bytes and format, and finds its module by walking up the chain of
 * containers.
 */
package com.dravivo.model.images

import com.dravivo.model.projects.ModelModule
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** An image of an image collection: its bytes and their format (e.g. "png"). */
class ModelImage(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Name")
  protected var name: String = _
  @ModelProperty(name = "ImageFormat")
  protected var format: String = _
  @ModelProperty(name = "Image")
  protected var image: Array[Byte] = _

  def getName: String = name

  def getFormat: String = format

  def getImage: Array[Byte] = image

  /**
   * Starts from the container, not from the image, and climbs until it meets a ModelModule. For
   * image, then collection, then module, it returns that module. If there is no module above, the
   * walk ends at null and null is returned.
   */
  def getModule: ModelModule = {
    var element = getContainer()
    while (element != null && !element.isInstanceOf[ModelModule]) element = element.getContainer()
    element.asInstanceOf[ModelModule]
  }
}
