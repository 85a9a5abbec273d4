/*
 * Holds the settings of an input on an AttributeSelector subclass as annotated mutable fields with
 * getters and setters. These are a required flag and its message text, a goto form reference,
 * formatting info and a render mode. Nothing ties the flag to the message: setRequired works
 * whether or not a message is set.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelProperty
import com.dravivo.model.texts.ModelText
import com.dravivo.model.forms.ModelFormattingInfo
import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class InputFieldSettings(uuid:UUID, element:ModelElement) extends AttributeSelector(uuid, element)  {

  def this(element:ModelElement) = this(null, element)

  /**
   * Starts null, as do all the reference fields here, until its setter runs.
   */
  @ModelProperty(name="RequiredMessage")
  private var requiredMessage:ModelText = _

  @ModelProperty(name="GotoFormSettings")
  private var gotoFormSettings:FormSettings2 = _

  @ModelProperty(name="FormattingInfo")
  private var formattingInfo:ModelFormattingInfo = _

  /**
   * Defaults to false through the `_` initialiser.
   */
  @ModelProperty(name="Required")
  private var required:Boolean = _

  @ModelProperty(name="RenderMode")
  private var renderMode:InputStyle = _

  def getRequiredMessage:ModelText = requiredMessage

  def setRequiredMessage(requiredMessage:ModelText){
    this.requiredMessage = requiredMessage
  }

  def getGotoFormSettings:FormSettings2 = gotoFormSettings

  def setGotoFormSettings(gotoFormSettings:FormSettings2){
    this.gotoFormSettings = gotoFormSettings
  }

  def getFormattingInfo:ModelFormattingInfo = formattingInfo

  def setFormattingInfo(formattingInfo:ModelFormattingInfo){
    this.formattingInfo = formattingInfo
  }

  def isRequired:Boolean = required

  def setRequired(required:Boolean){
    this.required = required
  }

  def getRenderMode:InputStyle = renderMode

  def setRenderMode(renderMode:InputStyle){
    this.renderMode = renderMode
  }

  /**
   * The Value accessors read through the getters, so subclass overrides of those getters apply
   * here too.
   */
  def getRequiredMessageValue:ModelText = this.getRequiredMessage
  def getGotoFormSettingsValue:FormSettings2 = this.getGotoFormSettings
  def getFormattingInfoValue:ModelFormattingInfo = this.getFormattingInfo
  def isRequiredValue:Boolean = this.isRequired
  def getRenderModeValue:InputStyle = this.getRenderMode

}
