/*
 * Builds the lookup from stored model type names, each written as a module part and a type part
 * joined by '$', to the classes that read those elements. The class names cannot be derived from
 * the keys by rule. Some map as "Model" plus the type part, but others differ:
 * Microflows$AggregateListAction maps to ModelAggregateAction, Microflows$CreateListAction to
 * ModelCreateAction, Microflows$ListOperationAction to ModelListOperationsAction,
 * DomainModels$Index to ModelEntityIndex, and Texts$Translation to Translation outside the model
 * packages. A stored type with no key here has no class in this map.
 */
package com.dravivo.model

import java.util

import com.dravivo.Translation
import com.dravivo.model.datasets._
import com.dravivo.model.domainmodels._
import com.dravivo.model.enumerations.{ModelCondition, ModelEnumeration, ModelEnumerationValue}
import com.dravivo.model.forms.ModelFormattingInfo
import com.dravivo.model.images.{ModelImage, ModelImageCollection}
import com.dravivo.model.microflows._
import com.dravivo.model.projects.{ModelModule, ModelProject}
import com.dravivo.model.runtime.{ModelDataConversionInfo, ModelGUIDMapping, ModelRenameItem}
import com.dravivo.model.security.{ModelModuleRole, ModelModuleSecurity, ModelProjectSecurity, ModelUserRole}
import com.dravivo.model.settings.{ModelCertificate, ModelProjectSettings}
import com.dravivo.model.texts.{ModelLanguage, ModelSystemText, ModelSystemTextCollection, ModelText}
import com.dravivo.modelstorage.ModelElement

/** The core's own model classes by their stored type name ("Module$Type"). */
object CoreModelClasses {
  /**
   * A fresh map is built on each call, so a caller may add or remove entries without affecting
   * other callers, at the cost of rebuilding the whole table every time.
   */
  def getModelClasses: util.Map[String, Class[_ <: ModelElement]] = {
    // LinkedHashMap keeps the entries in the order listed. If a key were listed twice, the later
    // class would replace the earlier one while the key kept its first position.
    val map = new util.LinkedHashMap[String, Class[_ <: ModelElement]]()
    // The explicit element type makes each classOf widen to Class[_ <: ModelElement], so the
    // compiler rejects any listed class that does not extend ModelElement.
    Seq[(String, Class[_ <: ModelElement])](
      "Projects$Project" -> classOf[ModelProject],
      "Projects$Module" -> classOf[ModelModule],
      "DataSets$DataSet" -> classOf[ModelDataSet],
      "DataSets$OqlDataSetSource" -> classOf[ModelOqlDataSetSource],
      "DataSets$JavaDataSetSource" -> classOf[ModelJavaDataSetSource],
      "DataSets$DataSetColumn" -> classOf[ModelDataSetColumn],
      "DataSets$DataSetParameter" -> classOf[ModelDataSetParameter],
      "DataSets$DataSetNumericConstraint" -> classOf[ModelDataSetNumericConstraint],
      "DataSets$DataSetDateTimeConstraint" -> classOf[ModelDataSetDateTimeConstraint],
      "DataSets$DataSetObjectConstraint" -> classOf[ModelDataSetObjectConstraint],
      "DataSets$DataSetAccess" -> classOf[ModelDataSetAccess],
      "DataSets$DataSetModuleRoleAccess" -> classOf[ModelDataSetModuleRoleAccess],
      "DataSets$DataSetParameterAccess" -> classOf[ModelDataSetParameterAccess],
      "DataSets$DataSetConstraintAccess" -> classOf[ModelDataSetConstraintAccess],
      "DomainModels$DomainModel" -> classOf[ModelDomainModel],
      "DomainModels$Entity" -> classOf[ModelEntity],
      "DomainModels$Generalization" -> classOf[ModelGeneralization],
      "DomainModels$NoGeneralization" -> classOf[ModelNoGeneralization],
      "DomainModels$Attribute" -> classOf[ModelAttribute],
      "DomainModels$AutoNumberAttributeType" -> classOf[ModelAutoNumberAttributeType],
      "DomainModels$BinaryAttributeType" -> classOf[ModelBinaryAttributeType],
      "DomainModels$BooleanAttributeType" -> classOf[ModelBooleanAttributeType],
      "DomainModels$CurrencyAttributeType" -> classOf[ModelCurrencyAttributeType],
      "DomainModels$DateTimeAttributeType" -> classOf[ModelDateTimeAttributeType],
      "DomainModels$EnumerationAttributeType" -> classOf[ModelEnumerationAttributeType],
      "DomainModels$FloatAttributeType" -> classOf[ModelFloatAttributeType],
      "DomainModels$HashStringAttributeType" -> classOf[ModelHashStringAttributeType],
      "DomainModels$IntegerAttributeType" -> classOf[ModelIntegerAttributeType],
      "DomainModels$LongAttributeType" -> classOf[ModelLongAttributeType],
      "DomainModels$StringAttributeType" -> classOf[ModelStringAttributeType],
      "DomainModels$Association" -> classOf[ModelAssociation],
      "DomainModels$AccessRule" -> classOf[ModelAccessRule],
      "DomainModels$MemberAccess" -> classOf[ModelMemberAccess],
      "DomainModels$DeleteBehavior" -> classOf[ModelDeleteBehavior],
      "DomainModels$EntityEvent" -> classOf[ModelEntityEvent],
      "DomainModels$Index" -> classOf[ModelEntityIndex],
      "Enumerations$Condition" -> classOf[ModelCondition],
      "Enumerations$Enumeration" -> classOf[ModelEnumeration],
      "Enumerations$EnumerationValue" -> classOf[ModelEnumerationValue],
      "Forms$FormattingInfo" -> classOf[ModelFormattingInfo],
      "Images$ImageCollection" -> classOf[ModelImageCollection],
      "Images$Image" -> classOf[ModelImage],
      "Microflows$Microflow" -> classOf[ModelMicroflow],
      "Microflows$MicroflowParameter" -> classOf[ModelMicroflowParameter],
      "Microflows$MicroflowObjectCollection" -> classOf[ModelMicroflowObjectCollection],
      "Microflows$StartEvent" -> classOf[ModelStartEvent],
      "Microflows$EndEvent" -> classOf[ModelEndEvent],
      "Microflows$ActionActivity" -> classOf[ModelActionActivity],
      "Microflows$ExclusiveSplit" -> classOf[ModelExclusiveSplit],
      "Microflows$SequenceFlow" -> classOf[ModelSequenceFlow],
      "Microflows$MicroflowCallAction" -> classOf[ModelMicroflowCallAction],
      "Microflows$JavaActionCallAction" -> classOf[ModelJavaActionCallAction],
      "Microflows$ParameterMapping" -> classOf[ModelParameterMapping],
      "Microflows$TextTemplate" -> classOf[ModelTextTemplate],
      "Microflows$AggregateListAction" -> classOf[ModelAggregateAction],
      "Microflows$ChangeAction" -> classOf[ModelChangeAction],
      "Microflows$ChangeActionItem" -> classOf[ModelChangeActionItem],
      "Microflows$CreateChangeAction" -> classOf[ModelCreateChangeAction],
      "Microflows$CreateListAction" -> classOf[ModelCreateAction],
      "Microflows$ListOperationAction" -> classOf[ModelListOperationsAction],
      "Microflows$Equals" -> classOf[ModelEquals],
      "Microflows$RetrieveSorting" -> classOf[ModelRetrieveSorting],
      "Microflows$SortingsList" -> classOf[ModelSortingsList],
      "Microflows$TemplateParameter" -> classOf[ModelTemplateParameter],
      "Runtime$DataConversionInfo" -> classOf[ModelDataConversionInfo],
      "Runtime$GUIDMapping" -> classOf[ModelGUIDMapping],
      "Runtime$RenameItem" -> classOf[ModelRenameItem],
      "Security$ProjectSecurity" -> classOf[ModelProjectSecurity],
      "Security$UserRole" -> classOf[ModelUserRole],
      "Security$ModuleSecurity" -> classOf[ModelModuleSecurity],
      "Security$ModuleRole" -> classOf[ModelModuleRole],
      "Settings$ProjectSettings" -> classOf[ModelProjectSettings],
      "Settings$Certificate" -> classOf[ModelCertificate],
      "Texts$Text" -> classOf[ModelText],
      "Texts$Translation" -> classOf[Translation],
      "Texts$Language" -> classOf[ModelLanguage],
      "Texts$SystemTextCollection" -> classOf[ModelSystemTextCollection],
      "Texts$SystemText" -> classOf[ModelSystemText]
    ).foreach { case (name, cls) => map.put(name, cls) }
    // The result is a plain java.util.Map, which can also be used from Java code.
    map
  }
}
