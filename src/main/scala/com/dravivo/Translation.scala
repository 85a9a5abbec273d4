/*
 * Model element holding one translated text together with its language code, each with a getter, a
 * setter and an Alias getter returning the same value.
 */
package com.dravivo

import modelstorage._

class Translation(element: ModelElement) extends ModelElement(element) {

  @ModelProperty(name = "LanguageCode")
  private var languageCode: String = null
  @ModelProperty(name = "Text")
  private var text: String = null

  def getLanguageCode: String = languageCode

  def setLanguageCode(value: String) {
    languageCode = value
  }

  def getText: String = text

  def setText(value: String) {
    text = value
  }

  def getLanguageCodeAlias: String = getLanguageCode

  def getTextAlias: String = getText

}
