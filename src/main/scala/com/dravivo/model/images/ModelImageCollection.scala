/*
 * Groups a module's images into one document. The list starts empty, and getImages returns that
 * same list, so additions made through it land in the collection.
 */
package com.dravivo.model.images

import java.util

import com.dravivo.model.projects.ModelDocument
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** A module's collection of images. */
class ModelImageCollection(container: ModelElement) extends ModelDocument(container) {
  @ModelProperty(name = "Images", elementType = classOf[ModelImage])
  protected var images: util.List[ModelImage] = new util.ArrayList[ModelImage]()

  def getImages: util.List[ModelImage] = images
}
