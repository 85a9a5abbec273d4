/*
 * Holds the settings shared by button-like widgets: caption, condition settings, image name,
 * render type and style. Each is a private field tagged with a ModelProperty name and read or
 * written through a getter and setter pair. Every ...Value method only calls the matching getter,
 * so a subclass that overrides a getter changes both.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.UUID

/**
 * Widget is written with its full package here; it is the same com.dravivo.Widget the other classes
 * use.
 */
abstract class ButtonBase(uuid: UUID, element: ModelElement) extends com.dravivo.Widget(uuid, element) {
  /**
   * Reference fields declared with = _ start as null until a setter assigns them, so callers of
   * these getters must handle null.
   */
  @ModelProperty(name = "NewCaption")
  private var newCaption: CaptionText = _

  @ModelProperty(name = "ConditionSettings")
  private var conditionSettings: ConditionSettings = _

  @ModelProperty(name = "Image")
  private var image: String = _

  @ModelProperty(name = "RenderType")
  private var renderType: RenderMode = _

  @ModelProperty(name = "ButtonStyle")
  private var buttonStyle: ButtonStyleEnum = _

  def getNewCaption: CaptionText = this.newCaption

  def setNewCaption(newCaption: CaptionText): Unit = this.newCaption = newCaption

  def getConditionSettings: ConditionSettings = this.conditionSettings

  def setConditionSettings(conditionSettings: ConditionSettings): Unit = this.conditionSettings = conditionSettings

  def getImage: String = this.image

  def setImage(image: String): Unit = this.image = image

  def getRenderType: RenderMode = this.renderType

  def setRenderType(renderType: RenderMode): Unit = this.renderType = renderType

  def getButtonStyle: ButtonStyleEnum = this.buttonStyle

  def setButtonStyle(buttonStyle: ButtonStyleEnum): Unit = this.buttonStyle = buttonStyle

  def getNewCaptionValue: CaptionText = this.getNewCaption

  def getConditionSettingsValue: ConditionSettings = this.getConditionSettings

  def getImageValue: String = this.getImage

  def getRenderTypeValue: RenderMode = this.getRenderType

  def getButtonStyleValue: ButtonStyleEnum = this.getButtonStyle

  /**
   * Convenience constructor that forwards the element with a null UUID to the primary constructor.
   */
  def this(element: ModelElement) = this(null, element)
}
