package com.dravivo

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.ModelProperty

/**
 * Widget that has a caption (and name)
 */
class CaptionedElement(element : com.dravivo.modelstorage.ModelElement) extends NamedWidget(element) {
  
  /**
   * The caption for the control
   */
  @ModelProperty(name = "Caption")
  private var caption : ModelText = null
  
  /**
   * The caption for the control
   */
  def getCaption : ModelText = {
    return caption
  }
  
  /**
   * The caption for the control
   */
  def setCaption(caption : ModelText) : Unit = {
    // Adds only a caption to NamedWidget. Null is accepted and is then returned by getCaption and
    // readCaption.
    this.caption = caption
  }
  def readCaption : ModelText = {
    return this.getCaption
  }
}
