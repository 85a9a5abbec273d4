/*
 * Holds the button properties shared by every button subclass (caption text, condition settings,
 * image, render type and style) as mutable fields. Each field has a get/set pair and a read
 * method. The read method calls the getter, not the field, so a subclass that overrides a getter
 * also changes what its read method returns.
 */
package com.dravivo

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty
import java.util.UUID

abstract class ButtonWidgetBase(uuid: UUID, element: ModelElement) extends NamedWidget(uuid, element) {
  /**
   * Lets a subclass build the base from an element alone; the UUID handed to the two-argument
   * constructor is then null.
   */
  def this(element: ModelElement) = this(null, element)

  @ModelProperty(name = "NewCaption")
  private var newCaption: ModelText = _

  @ModelProperty(name = "ConditionSettings")
  private var conditionSettings: ConditionSettings = _

  @ModelProperty(name = "Image")
  private var image: String = _

  /**
   * Render type and button style start as null, and nothing substitutes a default when they are
   * read.
   */
  @ModelProperty(name = "RenderType")
  private var renderType: RenderMode2 = _

  @ModelProperty(name = "ButtonStyle")
  private var buttonStyle: ButtonStyleType = _

  def getNewCaption: ModelText = newCaption

  def setNewCaption(newCaption: ModelText): Unit = this.newCaption = newCaption

  def getConditionSettings: ConditionSettings = conditionSettings

  def setConditionSettings(conditionSettings: ConditionSettings): Unit = this.conditionSettings = conditionSettings

  def getImage: String = image

  def setImage(image: String): Unit = this.image = image

  def getRenderType: RenderMode2 = renderType

  def setRenderType(renderType: RenderMode2): Unit = this.renderType = renderType

  def getButtonStyle: ButtonStyleType = buttonStyle

  def setButtonStyle(buttonStyle: ButtonStyleType): Unit = this.buttonStyle = buttonStyle

  /**
   * Each read method below returns its getter's result, so it also returns null for any property
   * that was never set.
   */
  def readNewCaption: ModelText = getNewCaption

  def readConditionSettings: ConditionSettings = getConditionSettings

  def readImage: String = getImage

  def readRenderType: RenderMode2 = getRenderType

  def readButtonStyle: ButtonStyleType = getButtonStyle

}
