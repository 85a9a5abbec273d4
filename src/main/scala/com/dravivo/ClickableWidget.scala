/*
 * Abstract named widget holding a caption, a render mode and an image string, each with a getter,
 * a setter and a read method that returns the getter's value.
 */
package com.dravivo

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage._
import java.util.UUID
abstract class ClickableWidget (uuid: UUID, element: ModelElement) extends NamedWidget (uuid, element) {
  /**
   * When no UUID is given, null is passed on to NamedWidget as the id.
   */
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "Caption")
  private var caption: ModelText = _

  @ModelProperty(name = "RenderMode")
  private var renderMode: RenderMode = _

  @ModelProperty(name = "Image")
  private var image: String = _

  def getCaption: ModelText = this.caption

  def setCaption(caption:ModelText): Unit = this.caption = caption

  def getRenderMode: RenderMode = this.renderMode

  def setRenderMode(renderMode:RenderMode): Unit = this.renderMode = renderMode

  def getImage: String = this.image

  def setImage(image:String): Unit = this.image = image

  def readCaption: ModelText = this.getCaption

  def readRenderMode: RenderMode = this.getRenderMode

  def readImage: String = this.getImage

}
