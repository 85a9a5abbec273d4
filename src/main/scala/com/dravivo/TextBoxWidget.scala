/*
 * Text input widget that adds formatting info, an input mask string and a password-box flag to the
 * maximum length it inherits.
 */
package com.dravivo

import com.dravivo.model.forms.ModelFormattingInfo
import com.dravivo.modelstorage._
class TextBoxWidget (element: ModelElement) extends TextInputWidget (element) {
  @ModelProperty(name = "FormattingInfo")
  private var formattingInfo: ModelFormattingInfo = _

  @ModelProperty(name = "InputMask")
  private var inputMask: String = _

  /**
   * Stored under the property name IsPasswordBox, while the field and its accessors drop the Is
   * prefix. The flag starts false.
   */
  @ModelProperty(name = "IsPasswordBox")
  private var passwordBox: Boolean = _

  def getFormattingInfo: ModelFormattingInfo = this.formattingInfo

  def setFormattingInfo(formattingInfo:ModelFormattingInfo): Unit = this.formattingInfo = formattingInfo

  def getInputMask: String = this.inputMask

  def setInputMask(inputMask:String): Unit = this.inputMask = inputMask

  def isPasswordBox: Boolean = this.passwordBox

  def setPasswordBox(passwordBox:Boolean): Unit = this.passwordBox = passwordBox

  def readFormattingInfo = this.getFormattingInfo

  def readInputMask = this.getInputMask

  def readPasswordBox = this.isPasswordBox

}
