/*
 * Model-side description of a document export action: annotated properties store the parameter
 * mappings, the file and language variable names, the document type, language setting, template
 * reference, four margin-override flags and four margin values kept as strings. Every field has a
 * plain getter and setter, and the alias methods at the end return the same values under other
 * names, adding no logic beyond the unmodifiable view of the mappings. Nothing here validates or
 * converts values, and each flag is stored independently of its margin string.
 */
package com.dravivo

import java.util.UUID
import java.util.List
import java.util.ArrayList
import java.util.Collections

import com.dravivo.model.microflows.ModelMicroflowAction;
import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class DocumentExportModelAction(uuid: UUID, element: ModelElement) extends ModelMicroflowAction(uuid, element) {
  
  /**
   * Starts empty rather than null; setParameterMappings stores the reference it is given, so later
   * edits to that list are seen by every getter.
   */
  @ModelProperty(name = "ParameterMappings", elementType = classOf[DocumentTemplateParameterMapping])
  private var parameterMappings: List[DocumentTemplateParameterMapping] = new ArrayList()
  
  @ModelProperty(name = "FileVariableName")
  private var fileVariableName: String = _
  
  @ModelProperty(name = "LanguageVariableName")
  private var languageVariableName: String = _
  
  /**
   * Reference-typed properties such as this one and the variable names default to null until their
   * setters run.
   */
  @ModelProperty(name = "DocumentType")
  private var documentType: DocumentType = _
  
  @ModelProperty(name = "LanguageSetting")
  private var languageSetting: LanguageSettingType = _
  
  @ModelProperty(name = "DocumentTemplate")
  private var documentTemplate: String = _
  
  /**
   * Boolean fields initialised with _ start as false, so every override flag reads false until its
   * setter is called.
   */
  @ModelProperty(name = "OverrideTopMargin")
  private var overrideTopMargin: Boolean = _
  
  @ModelProperty(name = "OverrideBottomMargin")
  private var overrideBottomMargin: Boolean = _
  
  @ModelProperty(name = "OverrideLeftMargin")
  private var overrideLeftMargin: Boolean = _
  
  @ModelProperty(name = "OverrideRightMargin")
  private var overrideRightMargin: Boolean = _

  /**
   * Margins are kept as unparsed Strings defaulting to null; the setters accept any text without
   * checking that it is numeric.
   */
  @ModelProperty(name = "MarginLeftInInch")
  private var marginLeftInInch: String = _
  @ModelProperty(name = "MarginRightInInch")
  private var marginRightInInch: String = _
  @ModelProperty(name = "MarginTopInInch")
  private var marginTopInInch: String = _
  @ModelProperty(name = "MarginBottomInInch")
  private var marginBottomInInch: String = _
  
  /**
   * Passes a null UUID to the primary constructor; what that means is left to
   * ModelMicroflowAction.
   */
  def this(element: ModelElement) = this(null, element)
  
  def getParameterMappings(): List[DocumentTemplateParameterMapping] = parameterMappings

  def setParameterMappings(parameterMappings: List[DocumentTemplateParameterMapping]): Unit = this.parameterMappings = parameterMappings
  
  def getFileVariableName(): String = fileVariableName

  def setFileVariableName(fileVariableName: String): Unit = this.fileVariableName = fileVariableName
  
  def getLanguageVariableName(): String = languageVariableName

  def setLanguageVariableName(languageVariableName: String): Unit = this.languageVariableName = languageVariableName
  
  def getDocumentType(): DocumentType = documentType

  def setDocumentType(documentType: DocumentType): Unit = this.documentType = documentType
  
  def getLanguageSetting(): LanguageSettingType = languageSetting

  def setLanguageSetting(languageSetting: LanguageSettingType): Unit = this.languageSetting = languageSetting
  
  def getDocumentTemplate(): String = documentTemplate

  def setDocumentTemplate(documentTemplate: String): Unit = this.documentTemplate = documentTemplate
  
  def isOverrideTopMargin(): Boolean = overrideTopMargin

  def setOverrideTopMargin(overrideTopMargin: Boolean): Unit = this.overrideTopMargin = overrideTopMargin

  def isOverrideBottomMargin(): Boolean = overrideBottomMargin

  def setOverrideBottomMargin(overrideBottomMargin: Boolean): Unit = this.overrideBottomMargin = overrideBottomMargin
  
  def isOverrideLeftMargin(): Boolean = overrideLeftMargin

  def setOverrideLeftMargin(overrideLeftMargin: Boolean): Unit = this.overrideLeftMargin = overrideLeftMargin
    
  def isOverrideRightMargin(): Boolean = overrideRightMargin

  def setOverrideRightMargin(overrideRightMargin: Boolean): Unit = this.overrideRightMargin = overrideRightMargin
  
  def getMarginLeftInInch(): String = marginLeftInInch

  def setMarginLeftInInch(marginLeftInInch: String): Unit = this.marginLeftInInch = marginLeftInInch
  
  def getMarginRightInInch(): String = marginRightInInch

  def setMarginRightInInch(marginRightInInch: String): Unit = this.marginRightInInch = marginRightInInch
  
  def getMarginTopInInch(): String = marginTopInInch

  def setMarginTopInInch(marginTopInInch: String): Unit = this.marginTopInInch = marginTopInInch
  
  def getMarginBottomInInch(): String = marginBottomInInch

  def setMarginBottomInInch(marginBottomInInch: String): Unit = this.marginBottomInInch = marginBottomInInch
  
  /**
   * A view of the list held at call time, not a copy: edits to that list show through, but a later
   * setParameterMappings is not reflected in a view already returned, and mutating the view throws
   * UnsupportedOperationException.
   */
  def getReadOnlyParameterMappings(): List[DocumentTemplateParameterMapping] = Collections.unmodifiableList(getParameterMappings)
  /**
   * These aliases just return the matching getter's value, so changing a getter changes its alias
   * too.
   */
  def getFileVariableAlias(): String = getFileVariableName 
  def getLanguageVariableAlias(): String = getLanguageVariableName  
  def getDocumentTypeAlias(): DocumentType = getDocumentType
  def getLanguageSettingAlias(): LanguageSettingType = getLanguageSetting
  def getDocumentTemplateAlias(): String = getDocumentTemplate
  /**
   * The is...Overridden aliases forward to the isOverride... getters and read the same four flags.
   */
  def isTopMarginOverridden(): Boolean = isOverrideTopMargin
  def isBottomMarginOverridden(): Boolean = isOverrideBottomMargin
  def isLeftMarginOverridden(): Boolean = isOverrideLeftMargin 
  def isRightMarginOverridden(): Boolean = isOverrideRightMargin
  def getMarginLeftValue(): String = getMarginLeftInInch
  def getMarginRightValue(): String = getMarginRightInInch
  def getMarginTopValue(): String = getMarginTopInInch
  def getMarginBottomValue(): String = getMarginBottomInInch
  
}
