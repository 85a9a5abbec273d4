/*
 * Adds one caption text to Widget, stored as a mutable annotated field that starts null;
 * getCaptionValue reads it through getCaption, so overrides apply.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelProperty
import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class CaptionedWidget(uuid:UUID, element:ModelElement) extends Widget(uuid, element)  {

  def this(element:ModelElement) = this(null, element)

  @ModelProperty(name="Caption")
  private var caption:ModelText = _

  def getCaption:ModelText = caption

  def setCaption(caption:ModelText){
    this.caption = caption
  }

  def getCaptionValue:ModelText = this.getCaption

}
