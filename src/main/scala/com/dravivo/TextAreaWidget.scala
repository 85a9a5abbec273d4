/*
 * Multi-line text input extending the length-limited input with a counter message, a too-long
 * message and a line count bound to NumberOfLines. The messages start as null and the count as
 * zero, and each has get/set and read accessors.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty
import com.dravivo.model.texts.ModelText

class TextAreaWidget(element: ModelElement) extends LengthLimitedInput(element) {

  @ModelProperty(name = "CounterMessage")
  private var counterMessage: ModelText = null

  @ModelProperty(name = "TextTooLongMessage")
  private var textTooLongMessage: ModelText = null

  @ModelProperty(name = "NumberOfLines")
  private var lineCount: Int = _

  def getCounterMessage = counterMessage

  def setCounterMessage(value: ModelText) = counterMessage = value

  def getTextTooLongMessage = textTooLongMessage

  def setTextTooLongMessage(value: ModelText) = textTooLongMessage = value

  def getLineCount = lineCount

  def setLineCount(value: Int) = lineCount = value

  def readCounterMessage = getCounterMessage

  def readTextTooLongMessage = getTextTooLongMessage

  def readLineCount = getLineCount
}
