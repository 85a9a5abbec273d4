/*
 * Abstract input widget that adds a placeholder text to InputWidgetBase. The value is null until
 * setPlaceholder is called, and readPlaceholder returns it through the getter.
 */
package com.dravivo

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

abstract class PlaceholderInputWidget(element: ModelElement) extends InputWidgetBase(element) {

  @ModelProperty(name = "Placeholder")
  private var placeholder: ModelText = _

  def setPlaceholder(placeholder: ModelText): Unit = this.placeholder = placeholder

  def getPlaceholder: ModelText = placeholder

  def readPlaceholder: ModelText = getPlaceholder

}
