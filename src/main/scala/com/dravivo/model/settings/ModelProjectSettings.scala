/*
 * Holds project-wide settings as one project document: the language list with an optional default
 * language code, the first day of the week, and a list of further setting parts.
 */
package com.dravivo.model.settings

import java.util

import com.dravivo.model.projects.ModelProjectDocument
import com.dravivo.model.texts.ModelLanguage
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** The project's settings: its languages (the first is the default unless one is named) and parts. */
class ModelProjectSettings(container: ModelElement) extends ModelProjectDocument(container) {
  @ModelProperty(name = "Languages", elementType = classOf[ModelLanguage])
  protected var languages: util.List[ModelLanguage] = new util.ArrayList[ModelLanguage]()
  /**
   * A language code string rather than a reference to a ModelLanguage; null until set.
   */
  @ModelProperty(name = "DefaultLanguageCode")
  protected var defaultLanguageCode: String = _
  /**
   * Starts at DEFAULT unless another value is set.
   */
  @ModelProperty(name = "FirstDayOfWeek")
  protected var firstDayOfWeek: ModelFirstDayOfWeekEnum = ModelFirstDayOfWeekEnum.DEFAULT
  @ModelProperty(name = "Settings", elementType = classOf[ModelProjectSetting])
  protected var settings: util.List[ModelProjectSetting] = new util.ArrayList[ModelProjectSetting]()

  def getLanguages: util.List[ModelLanguage] = languages

  def getDefaultLanguageCode: String = defaultLanguageCode

  def getFirstDayOfWeek: ModelFirstDayOfWeekEnum = firstDayOfWeek

  def getSettings: util.List[ModelProjectSetting] = settings
}
