/*
 * Abstract placeholder input widget that adds a maximum length, which starts at 0 and is stored
 * without any range check.
 */
package com.dravivo

import com.dravivo.modelstorage._
abstract class TextInputWidget (element: ModelElement) extends PlaceholderInputWidget (element) {
  @ModelProperty(name = "MaxLength")
  private var maxLength: Int = _

  def getMaxLength: Int = this.maxLength

  def setMaxLength(maxLength:Int): Unit = { this.maxLength = maxLength }

  def readMaxLength = this.getMaxLength

}
