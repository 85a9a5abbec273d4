package com.dravivo.modelstorage

import java.util

import com.dravivo.model.forms.ModelDateFormat
import com.dravivo.model.projects.ModelProject
import com.dravivo.model.security.{ModelProjectSecurity, ModelUserRole}
import com.dravivo.model.settings.ModelProjectSettings
import com.dravivo.model.texts.{ModelLanguage, ModelSystemTextCollection}

import scala.collection.JavaConverters._

/** The loaded project as the runtime reads it: settings, languages, security and system texts. */
class ProjectModelStore(project: ModelProject, val inDevelopment: Boolean) {
  private val projectSettings: ModelProjectSettings = projectDocument(classOf[ModelProjectSettings])
    .getOrElse(new ModelProjectSettings(project))
  private val security: ModelProjectSecurity = projectDocument(classOf[ModelProjectSecurity])
    .getOrElse(new ModelProjectSecurity(project))

  private val languages: util.Map[String, ModelLanguage] = {
    val map = new util.LinkedHashMap[String, ModelLanguage]()
    projectSettings.getLanguages.asScala.foreach(l => map.put(l.getCode, l))
    map
  }

  private val userRoles: util.Map[String, ModelUserRole] = {
    val map = new util.LinkedHashMap[String, ModelUserRole]()
    security.getUserRoles.asScala.foreach(r => map.put(r.getName, r))
    map
  }

  private val systemTextKeyMapping: util.Map[String, String] = {
    val map = new util.HashMap[String, String]()
    for (module <- project.getModules.asScala; collection <- module.getDocuments(classOf[ModelSystemTextCollection]).asScala;
         text <- collection.getSystemTexts.asScala if text.getText != null)
      map.put(text.getKey, text.getText.getId().toString)
    map
  }

  private def projectDocument[T](cls: Class[T]): Option[T] =
    project.getProjectDocuments.asScala.find(cls.isInstance).map(cls.cast)

  def getProject: ModelProject = project

  def getProjectSettings: ModelProjectSettings = projectSettings

  def getSecurity: ModelProjectSecurity = security

  /** The user roles by name. */
  def getUserRoles: util.Map[String, ModelUserRole] = userRoles

  /** The project's languages by code. */
  def getLanguages(): util.Map[String, ModelLanguage] = languages

  /** The code of the default language: the one the settings name, else the first language, else en_US. */
  def defaultLanguage: String =
    Option(projectSettings.getDefaultLanguageCode).orElse(languages.keySet.asScala.headOption).getOrElse("en_US")

  /** The key of each system text's translations, by the system text's own key. */
  def getSystemTextKeyMapping: util.Map[String, String] = systemTextKeyMapping

  /**
   * The date pattern for a language and format: the custom pattern for CUSTOM, else the language's
   * own pattern for dates, times or both; empty when there is none.
   */
  def getCustomDateFormatPattern(languageCode: String, format: ModelDateFormat, customPattern: String): String = {
    val language = languages.get(languageCode)
    val pattern = format match {
      case ModelDateFormat.CUSTOM => customPattern
      case _ if language == null => null
      case ModelDateFormat.DATE => language.getCustomDateFormat
      case ModelDateFormat.TIME => language.getCustomTimeFormat
      case ModelDateFormat.DATETIME => language.getCustomDateTimeFormat
    }
    if (pattern == null) "" else pattern
  }
}
