/*
 * Abstract button that stores a caption, condition settings and an image name as model properties.
 * Each has a get/set pair and a read* accessor that simply returns the getter's value.
 */
package com.dravivo

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ModelProperty, ModelElement}

abstract class ButtonBase(element: ModelElement) extends ButtonElement(element) {
  /**
   * These fields start as null through the underscore default until a setter or the model storage
   * fills them.
   */
  @ModelProperty(name = "Caption")
  private var caption: ModelText = _
  @ModelProperty(name = "ConditionSettings")
  private var conditionSettings: ConditionSettings = _
  @ModelProperty(name = "Image")
  private var image: String = _

  def getCaption: ModelText = caption

  def setCaption(caption: ModelText): Unit = this.caption = caption

  def getConditionSettings: ConditionSettings = conditionSettings

  def setConditionSettings(conditionSettings: ConditionSettings): Unit = this.conditionSettings = conditionSettings

  def getImage: String = image

  def setImage(image: String): Unit = this.image = image

  def readCaption: ModelText = getCaption

  def readConditionSettings: ConditionSettings = getConditionSettings

  def readImage: String = getImage

}
