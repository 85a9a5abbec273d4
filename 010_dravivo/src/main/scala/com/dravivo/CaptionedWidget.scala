/*
 * Abstract widget base holding a caption text, a render mode and an image string, each bound to a
 * model property by name. Each field has a get/set pair plus a read method that simply returns the
 * getter's value.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty
import com.dravivo.model.texts.ModelText

abstract class CaptionedWidget(element: ModelElement) extends Widget(element) {

  @ModelProperty(name = "Caption")
  private var caption: ModelText = null

  @ModelProperty(name = "RenderMode")
  private var renderMode: RenderMode = null

  @ModelProperty(name = "Image")
  private var image: String = _

  def getCaption = caption

  def setCaption(value: ModelText) = caption = value

  def getRenderMode = renderMode

  def setRenderMode(value: RenderMode) = renderMode = value

  def getImage = image

  def setImage(value: String) = image = value

  def readCaption = getCaption

  def readRenderMode = getRenderMode

  def readImage = getImage
}
