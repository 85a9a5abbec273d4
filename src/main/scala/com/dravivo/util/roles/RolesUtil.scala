package com.dravivo.util.roles

import java.util

import com.dravivo.modelstorage.ProjectModelStore

import scala.collection.JavaConverters._

/** Helpers on roles. */
object RolesUtil {
  /**
   * The user roles that hold at least one of the given module roles (qualified names); a given name
   * that is itself a user role counts as that user role.
   */
  def getActualRoles(projectStore: ProjectModelStore, moduleRoles: util.List[String]): util.Set[String] = {
    val wanted = moduleRoles.asScala.toSet
    val userRoles = projectStore.getUserRoles.asScala.collect {
      case (name, role) if wanted(name) || role.getModuleRoles.asScala.exists(wanted) => name
    }
    new util.LinkedHashSet[String](userRoles.asJavaCollection)
  }
}
