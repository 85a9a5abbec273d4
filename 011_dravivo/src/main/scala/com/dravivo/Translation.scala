/*
 * Pairs a language code with a text string as two annotated model properties, each with a getter,
 * a setter and an alias getter. Neither setter checks its input, so a null or empty value is
 * stored as given.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class Translation(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)

  @ModelProperty(name = "LanguageCode")
  private var languageCode: String = _

  @ModelProperty(name = "Text")
  private var text: String = _

  def getLanguageCode: String =
    languageCode

  def setLanguageCode(languageCode: String): Unit = {
    this.languageCode = languageCode
  }

  def getText: String =
    text

  def setText(text: String): Unit = {
    this.text = text
  }

  // Aliases of the accessors above

  def getLanguageCodeAlias = getLanguageCode
  def getTextAlias = getText
}
