/*
 * Indexes the project's modules once, at construction: each microflow by its qualified name, and
 * each image in a module's image collections by module name, a dot and image name. Modules added
 * afterwards are not indexed.
 */
package com.dravivo.modelstorage

import java.util

import com.dravivo.model.images.{ModelImage, ModelImageCollection}
import com.dravivo.model.microflows.ModelMicroflow
import com.dravivo.model.projects.{ModelModule, ModelProject}

import scala.collection.JavaConverters._

/** The modules of the loaded project, with their microflows and images by qualified name. */
class ComponentModelStore(project: ModelProject, componentName: String) {
  private val microflows: util.Map[String, ModelMicroflow] = {
    val map = new util.HashMap[String, ModelMicroflow]()
    for (module <- getModules.asScala; microflow <- module.getDocuments(classOf[ModelMicroflow]).asScala)
      // On a duplicate qualified name, the microflow read later replaces the earlier one.
      map.put(microflow.getQualifiedName, microflow)
    map
  }

  private val images: util.Map[String, ModelImage] = {
    val map = new util.HashMap[String, ModelImage]()
    for (module <- getModules.asScala; collection <- module.getDocuments(classOf[ModelImageCollection]).asScala;
         image <- collection.getImages.asScala)
      // An image Logo in module Shop is keyed Shop.Logo, whichever collection holds it.
      map.put(module.getName + "." + image.getName, image)
    map
  }

  def getComponentName: String = componentName

  def getModules: util.List[ModelModule] = project.getModules

  def getMicroflows(): util.Map[String, ModelMicroflow] = microflows

  def getImages: util.Map[String, ModelImage] = images
}
