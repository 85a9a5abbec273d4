/*
 * Carries an entity's Persistable flag, four Has...Attr flags and a generalization kept as a plain
 * string. Each is a protected field annotated with its stored property name and read through a
 * plain getter, with no setters in this abstract class.
 */
package com.dravivo.model.domainmodels

import com.dravivo.modelstorage
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

abstract class ModelMaybeGeneralization(container: modelstorage.ModelElement)
  extends ModelElement(container) {

  /**
   * All five Boolean fields default to false through `_`, so an unset Persistable reads as not
   * persistable.
   */
  @ModelProperty(name = "Persistable")
  protected var persistable: Boolean = _
  @ModelProperty(name = "HasCreatedDateAttr")
  protected var hasCreatedDateAttr: Boolean = _
  @ModelProperty(name = "HasChangedDateAttr")
  protected var hasChangedDateAttr: Boolean = _
  @ModelProperty(name = "HasOwnerAttr")
  protected var hasOwnerAttr: Boolean = _
  @ModelProperty(name = "HasChangedByAttr")
  protected var hasChangedByAttr: Boolean = _
  /**
   * Defaults to null, so getGeneralization returns null when no name was stored.
   */
  @ModelProperty(name = "Generalization")
  protected var generalization: String = _

  def getPersistable: Boolean = persistable

  def getHasCreatedDateAttr: Boolean = hasCreatedDateAttr

  def getHasChangedDateAttr: Boolean = hasChangedDateAttr

  def getHasOwnerAttr: Boolean = hasOwnerAttr

  def getHasChangedByAttr: Boolean = hasChangedByAttr

  def getGeneralization: String = generalization
}
