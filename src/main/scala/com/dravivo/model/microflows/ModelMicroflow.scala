package com.dravivo.model.microflows

import java.util

import com.dravivo.model.projects.ModelDocument
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/**
 * A microflow document: its objects (parameters, events, activities, splits), the sequence flows
 * between them and the type of its result (see modules.microflowengine.MicroflowDataType).
 */
class ModelMicroflow(container: ModelElement) extends ModelDocument(container) {
  @ModelProperty(name = "AllowedModuleRoles", elementType = classOf[String])
  protected var allowedModuleRoles: util.List[String] = new util.ArrayList[String]()

  @ModelProperty(name = "ObjectCollection")
  protected var objectCollection: ModelMicroflowObjectCollection = _

  @ModelProperty(name = "Flows", elementType = classOf[ModelSequenceFlow])
  protected var flows: util.List[ModelSequenceFlow] = new util.ArrayList[ModelSequenceFlow]()

  @ModelProperty(name = "ReturnType")
  protected var returnType: String = "Void"

  def getObjectCollection: ModelMicroflowObjectCollection = objectCollection

  def getFlows: util.List[ModelSequenceFlow] = flows

  def getReturnType: String = returnType

  /** The qualified names of the module roles that may call the microflow from the client. */
  def getModelerAllowedUserRoles(): util.List[String] = allowedModuleRoles
}
