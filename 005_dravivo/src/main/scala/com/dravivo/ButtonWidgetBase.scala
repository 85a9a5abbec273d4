package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

/**
 * Subclasses add only their own extras; caption, condition, image, render type and style live
 * here.
 */
abstract class ButtonWidgetBase(element: ModelElement) extends NamedWidget(element) {

  @ModelProperty(name = "NewCaption")
  private var newCaption: TextDynamicValue = _

  @ModelProperty(name = "ConditionSettings")
  private var conditionSettings: AccessRule = _

  /**
   * A plain String, null until set; nothing here validates it.
   */
  @ModelProperty(name = "Image")
  private var image: String = _

  @ModelProperty(name = "RenderType")
  private var renderType: RenderMode2 = _

  @ModelProperty(name = "ButtonStyle")
  private var buttonStyle: ButtonStyleType = _

  def getNewCaption: TextDynamicValue = newCaption

  def setNewCaption(newCaption: TextDynamicValue): Unit = this.newCaption = newCaption

  def getConditionSettings: AccessRule = conditionSettings

  def setConditionSettings(conditionSettings: AccessRule): Unit = this.conditionSettings = conditionSettings

  def getImage: String = image

  def setImage(image: String): Unit = this.image = image

  def getRenderType: RenderMode2 = renderType

  def setRenderType(renderType: RenderMode2): Unit = this.renderType = renderType

  def getButtonStyle: ButtonStyleType = buttonStyle

  def setButtonStyle(buttonStyle: ButtonStyleType): Unit = this.buttonStyle = buttonStyle

  /**
   * Read methods call the getters, so a subclass override of a getter changes both.
   */
  def readNewCaption: TextDynamicValue = getNewCaption

  def readConditionSettings: AccessRule = getConditionSettings

  def readImage: String = getImage

  def readRenderType: RenderMode2 = getRenderType

  def readButtonStyle: ButtonStyleType = getButtonStyle

}
