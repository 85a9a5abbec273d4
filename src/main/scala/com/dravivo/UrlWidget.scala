/*
 * A ClickableWidget that also stores a URL string as an annotated property, with a getter, a
 * setter and an alias getter. The string is not parsed or checked.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class UrlWidget(uuid: UUID, element: ModelElement) extends ClickableWidget(uuid, element) {
  def this(element: ModelElement) = this(null, element)

  @ModelProperty(name = "Url")
  private var url: String = _

  def getUrl: String =
    url

  def setUrl(url: String): Unit = {
    this.url = url
  }

  // Aliases of the accessors above

  def getUrlAlias = getUrl
}
