/*
 * Clickable widget holding a Url string, null until set, returned by readUrl.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelProperty, ModelElement}

class ExternalUrlElement(element: ModelElement) extends ClickableWidget(element) {
  @ModelProperty(name = "Url") var url: String = _

  def readUrl = url

}
