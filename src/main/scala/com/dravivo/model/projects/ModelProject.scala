/*
 * Sits at the root of the model tree. It owns the modules and the project-level documents, such as
 * ModelProjectSecurity and ModelProjectSettings, along with the deployment ID and the version and
 * project-name strings.
 */
package com.dravivo.model.projects

import java.util

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** The root of the model: the modules and the project documents. */
class ModelProject(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Modules", elementType = classOf[ModelModule])
  protected var modules: util.List[ModelModule] = new util.ArrayList[ModelModule]()
  @ModelProperty(name = "ProjectDocuments", elementType = classOf[ModelProjectDocument])
  protected var projectDocuments: util.List[ModelProjectDocument] = new util.ArrayList[ModelProjectDocument]()
  /**
   * DeploymentID, ModelVersion and SprintrProjectName have no default and stay null until set;
   * only the two lists start empty.
   */
  @ModelProperty(name = "DeploymentID")
  protected var deploymentID: util.UUID = _

  @ModelProperty(name = "ModelVersion")
  protected var modelVersion: String = _
  @ModelProperty(name = "SprintrProjectName")
  protected var sprintrProjectName: String = _

  def getModules: util.List[ModelModule] = modules

  def getModelVersion: String = modelVersion

  def getSprintrProjectName: String = sprintrProjectName

  def getProjectDocuments: util.List[ModelProjectDocument] = projectDocuments

  def getDeploymentID: util.UUID = deploymentID
}
