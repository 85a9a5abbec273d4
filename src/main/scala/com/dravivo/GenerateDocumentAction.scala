/*
 * Configures a microflow action for generating a document. It records the template, the document
 * type, how the language is chosen, the variable names for the file and language, how arguments
 * map to widgets, and optional overrides for each page margin. Each field has a plain getter and
 * setter and a second read-only name. No method here reads two fields together, so nothing here
 * applies an override flag to its margin. The list starts empty, flags start false and other
 * fields start null.
 */
package com.dravivo

import java.{util => ju}
import java.util.UUID

import com.dravivo.model.microflows.ModelMicroflowAction
import com.dravivo.modelstorage.{ ModelElement, ModelProperty }

class GenerateDocumentAction(uuid: UUID,element: ModelElement) extends ModelMicroflowAction(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  /**
   * Each mapping pairs a widget name with an argument; order and duplicates are kept as given.
   */
  @ModelProperty(name = "ParameterMappings", elementType = classOf[DocumentTemplateParameterMapping])
  private var parameterMappings: ju.List[DocumentTemplateParameterMapping] = new ju.ArrayList[DocumentTemplateParameterMapping]()

  @ModelProperty(name = "FileVariableName")
  private var fileVariableName: String = null

  @ModelProperty(name = "LanguageVariableName")
  private var languageVariableName: String = null

  @ModelProperty(name = "DocumentType")
  private var documentType: DocumentType = null

  @ModelProperty(name = "LanguageSetting")
  private var languageSetting: LanguageSettingType = null

  /**
   * The template is referenced by a string, not a DocumentTemplate object, so nothing here checks
   * that it exists.
   */
  @ModelProperty(name = "DocumentTemplate")
  private var documentTemplate: String = null

  /**
   * The four override flags are independent of the margin strings: a flag may be true with a null
   * margin, or false with a margin set, and both are kept as is.
   */
  @ModelProperty(name = "OverrideTopMargin")
  private var overrideTopMargin = false

  @ModelProperty(name = "OverrideBottomMargin")
  private var overrideBottomMargin = false

  @ModelProperty(name = "OverrideLeftMargin")
  private var overrideLeftMargin = false

  @ModelProperty(name = "OverrideRightMargin")
  private var overrideRightMargin = false

  /**
   * Margins are kept as text, unlike the Double margins on DocumentTemplate, and nothing here parses
   * or range-checks them.
   */
  @ModelProperty(name = "MarginLeftInInch")
  private var marginLeftInInch: String = null

  @ModelProperty(name = "MarginRightInInch")
  private var marginRightInInch: String = null

  @ModelProperty(name = "MarginTopInInch")
  private var marginTopInInch: String = null

  @ModelProperty(name = "MarginBottomInInch")
  private var marginBottomInInch: String = null

  /**
   * Returns the live list, so callers can add mappings directly; getUnmodifiableParameterMappings
   * is the read-only alternative.
   */
  def getParameterMappings: ju.List[DocumentTemplateParameterMapping] = parameterMappings

  def setParameterMappings(parameterMappings: ju.List[DocumentTemplateParameterMapping]): Unit = {
    this.parameterMappings = parameterMappings
  }

  def getFileVariableName: String = fileVariableName

  def setFileVariableName(fileVariableName: String): Unit = {
    this.fileVariableName = fileVariableName
  }

  def getLanguageVariableName: String = languageVariableName

  def setLanguageVariableName(languageVariableName: String): Unit = {
    this.languageVariableName = languageVariableName
  }

  def getDocumentType: DocumentType = documentType

  def setDocumentType(documentType: DocumentType): Unit = {
    this.documentType = documentType
  }

  def getLanguageSetting: LanguageSettingType = languageSetting

  def setLanguageSetting(languageSetting: LanguageSettingType): Unit = {
    this.languageSetting = languageSetting
  }

  def getDocumentTemplate: String = documentTemplate

  def setDocumentTemplate(documentTemplate: String): Unit = {
    this.documentTemplate = documentTemplate
  }

  def isOverrideTopMargin: Boolean = overrideTopMargin

  def setOverrideTopMargin(overrideTopMargin: Boolean): Unit = {
    this.overrideTopMargin = overrideTopMargin
  }

  def isOverrideBottomMargin: Boolean = overrideBottomMargin

  def setOverrideBottomMargin(overrideBottomMargin: Boolean): Unit = {
    this.overrideBottomMargin = overrideBottomMargin
  }

  def isOverrideLeftMargin: Boolean = overrideLeftMargin

  def setOverrideLeftMargin(overrideLeftMargin: Boolean): Unit = {
    this.overrideLeftMargin = overrideLeftMargin
  }

  def isOverrideRightMargin: Boolean = overrideRightMargin

  def setOverrideRightMargin(overrideRightMargin: Boolean): Unit = {
    this.overrideRightMargin = overrideRightMargin
  }

  def getMarginLeftInInch: String = marginLeftInInch

  def setMarginLeftInInch(marginLeftInInch: String): Unit = {
    this.marginLeftInInch = marginLeftInInch
  }

  def getMarginRightInInch: String = marginRightInInch

  def setMarginRightInInch(marginRightInInch: String): Unit = {
    this.marginRightInInch = marginRightInInch
  }

  def getMarginTopInInch: String = marginTopInInch

  def setMarginTopInInch(marginTopInInch: String): Unit = {
    this.marginTopInInch = marginTopInInch
  }

  def getMarginBottomInInch: String = marginBottomInInch

  def setMarginBottomInInch(marginBottomInInch: String): Unit = {
    this.marginBottomInInch = marginBottomInInch
  }

  /**
   * Gives a read-only view of the current list. A later setParameterMappings swaps in a new list,
   * so earlier views keep showing the previous mappings.
   */
  def getUnmodifiableParameterMappings: ju.List[DocumentTemplateParameterMapping] = ju.Collections.unmodifiableList(getParameterMappings)

  def getFileVariableValue: String = getFileVariableName

  def getLanguageVariableValue: String = getLanguageVariableName

  def getDocumentTypeValue: DocumentType = getDocumentType

  def getLanguageSettingValue: LanguageSettingType = getLanguageSetting

  def getDocumentTemplateValue: String = getDocumentTemplate

  /**
   * The is*MarginOverridden methods return the isOverride* flags unchanged, one method per margin.
   */
  def isTopMarginOverridden: Boolean = isOverrideTopMargin

  def isBottomMarginOverridden: Boolean = isOverrideBottomMargin

  def isLeftMarginOverridden: Boolean = isOverrideLeftMargin

  def isRightMarginOverridden: Boolean = isOverrideRightMargin

  /**
   * The *InInchValue getters return the raw strings, null included, without converting them to
   * numbers.
   */
  def getMarginLeftInInchValue: String = getMarginLeftInInch

  def getMarginRightInInchValue: String = getMarginRightInInch

  def getMarginTopInInchValue: String = getMarginTopInInch

  def getMarginBottomInInchValue: String = getMarginBottomInInch
}
