/*
 * Groups the error texts and deleting behaviors for the parent and child sides of a delete. Each
 * is kept in an annotated protected field and returned unchanged by its getter.
 */
package com.dravivo.model.domainmodels

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelDeleteBehavior(container: modelstorage.ModelElement)
  extends ModelElement(container) {

  /**
   * All four fields are reference types, so the `_` default leaves them null and the getters
   * return null until values are set.
   */
  @ModelProperty(name = "ParentErrorMessage")
  protected var parentErrorMessage: ModelText = _
  @ModelProperty(name = "ChildErrorMessage")
  protected var childErrorMessage: ModelText = _
  @ModelProperty(name = "ParentDeleteBehavior")
  protected var parentDeleteBehavior: ModelDeletingBehavior = _
  @ModelProperty(name = "ChildDeleteBehavior")
  protected var childDeleteBehavior: ModelDeletingBehavior = _

  def getParentErrorMessage: ModelText = parentErrorMessage

  def getChildErrorMessage: ModelText = childErrorMessage

  def getParentDeleteBehavior: ModelDeletingBehavior = parentDeleteBehavior

  def getChildDeleteBehavior: ModelDeletingBehavior = childDeleteBehavior
}
