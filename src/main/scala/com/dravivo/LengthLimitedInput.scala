/*
 * Abstract placeholder input adding a MaxLength model property, an Int that is zero until set.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

abstract class LengthLimitedInput(element: ModelElement) extends PlaceholderInputWidget(element) {

  @ModelProperty(name = "MaxLength")
  private var maxLength: Int = _

  def getMaxLength = maxLength

  def setMaxLength(value: Int) = maxLength = value

  def readMaxLength = getMaxLength
}
