/*
 * Named widget that carries one caption text; readCaption returns what getCaption yields, which is
 * null until setCaption is called.
 */
package com.dravivo

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class CaptionWidget(element: ModelElement) extends NamedWidget(element) {

  @ModelProperty(name = "Caption")
  private var caption: ModelText = _

  def getCaption: ModelText = caption

  def setCaption(caption: ModelText): Unit = this.caption = caption

  def readCaption: ModelText = getCaption

}
