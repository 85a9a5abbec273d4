/*
 * Text-box input extending the length-limited input with formatting info, an input mask and a
 * password flag. Each is bound to a named model property and has get/set and read accessors. The
 * flag defaults to false and the reference fields to null until assigned.
 */
package com.dravivo

import com.dravivo.model.forms.ModelFormattingInfo
import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class TextBoxWidget(element: ModelElement) extends LengthLimitedInput(element) {

  @ModelProperty(name = "FormattingInfo")
  private var formattingInfo: ModelFormattingInfo = null

  @ModelProperty(name = "InputMask")
  private var inputMask: String = _

  @ModelProperty(name = "IsPasswordBox")
  private var passwordBox: Boolean = _

  def getFormattingInfo = formattingInfo

  def setFormattingInfo(value: ModelFormattingInfo) = formattingInfo = value

  def getInputMask = inputMask

  def setInputMask(value: String) = inputMask = value

  def isPasswordBox = passwordBox

  def setPasswordBox(value: Boolean) = passwordBox = value

  def readFormattingInfo = getFormattingInfo

  def readInputMask = getInputMask

  def readPasswordBox = isPasswordBox
}
