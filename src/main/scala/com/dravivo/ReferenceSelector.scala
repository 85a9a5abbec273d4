/*
 * Attribute selector that adds a required flag and message, goto form settings, formatting info
 * and an input-style render mode. It inherits the selector source, attribute path and editability
 * from AttributeSelector, and only adds getter, setter and read methods for its own fields.
 */
package com.dravivo

import com.dravivo.model.forms.ModelFormattingInfo
import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage._
/**
 * Built through AttributeSelector's element-only constructor, so the UUID passed up is null.
 */
class ReferenceSelector (element: ModelElement) extends AttributeSelector (element) {
  @ModelProperty(name = "RequiredMessage")
  private var requiredMessage: ModelText = _

  @ModelProperty(name = "GotoFormSettings")
  private var gotoFormSettings: FormSettings2 = _

  @ModelProperty(name = "FormattingInfo")
  private var formattingInfo: ModelFormattingInfo = _

  /**
   * Starts false. The required message is stored separately and is not cleared or checked when
   * this flag changes.
   */
  @ModelProperty(name = "Required")
  private var required: Boolean = _

  /**
   * Shares the RenderMode property name with ClickableWidget but is typed InputStyle; the two
   * classes do not share this field.
   */
  @ModelProperty(name = "RenderMode")
  private var renderMode: InputStyle = _

  def getRequiredMessage: ModelText = this.requiredMessage

  def setRequiredMessage(requiredMessage:ModelText): Unit = this.requiredMessage = requiredMessage

  def getGotoFormSettings: FormSettings2 = this.gotoFormSettings

  def setGotoFormSettings(gotoFormSettings:FormSettings2): Unit = this.gotoFormSettings = gotoFormSettings

  def getFormattingInfo: ModelFormattingInfo = this.formattingInfo

  def setFormattingInfo(formattingInfo:ModelFormattingInfo): Unit = this.formattingInfo = formattingInfo

  def isRequired: Boolean = this.required

  def setRequired(required:Boolean): Unit = this.required = required

  def getRenderMode: InputStyle = this.renderMode

  def setRenderMode(renderMode:InputStyle): Unit = this.renderMode = renderMode

  def readRequiredMessage = this.getRequiredMessage

  def readGotoFormSettings = this.getGotoFormSettings

  def readFormattingInfo = this.getFormattingInfo

  def readRequired = this.isRequired

  def readRenderMode = this.getRenderMode

}
