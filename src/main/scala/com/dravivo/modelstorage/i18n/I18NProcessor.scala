package com.dravivo.modelstorage.i18n

import com.dravivo.core.component.LocalComponent
import com.dravivo.core.session.Language
import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.ProjectModelStore
import com.dravivo.systemwideinterfaces.core.ILanguage

import scala.collection.JavaConverters._

/**
 * The project's texts in its languages. A text is found by its key (the id of its ModelText); its
 * translation in the asked language is used, else the one in the default language, else the first.
 */
class I18NProcessor(projectStore: ProjectModelStore, texts: Seq[ModelText]) {
  private val textsByKey: Map[String, ModelText] = texts.map(t => t.getId().toString -> t).toMap

  def getLanguage(code: String): ILanguage = {
    val language = projectStore.getLanguages().get(code)
    if (language == null) new Language(code, false) else new Language(language.getCode, language.getRightToLeft)
  }

  def getDefaultLanguage(component: LocalComponent): ILanguage = getLanguage(projectStore.defaultLanguage)

  /** The text of a key in a language, with {0}, {1}, ... replaced by the arguments (an empty value by nothing); the key when unknown. */
  def getText(languageCode: String, key: String, args: Seq[AnyRef]): String = {
    val text = textsByKey.get(key).map(translate(_, languageCode)).getOrElse(key)
    args.zipWithIndex.foldLeft(text) { case (result, (arg, index)) =>
      result.replace("{" + index + "}", if (arg == null) "" else arg.toString)
    }
  }

  def translate(text: ModelText, languageCode: String): String = {
    val items = text.getItems.asScala
    items.find(_.getLanguageCode == languageCode)
      .orElse(items.find(_.getLanguageCode == projectStore.defaultLanguage))
      .orElse(items.headOption).map(_.getText).getOrElse("")
  }
}
