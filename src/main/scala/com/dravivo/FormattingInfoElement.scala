/*
 * Placeholder input widget that adds a FormattingInfo property, null until set and returned
 * unchanged by readFormattingInfo.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelProperty, ModelElement}
import com.dravivo.model.forms.ModelFormattingInfo

class FormattingInfoElement(element: ModelElement) extends PlaceholderInputWidget(element) {
  @ModelProperty(name = "FormattingInfo") var formattingInfo: ModelFormattingInfo = _

  def readFormattingInfo = formattingInfo

}
