package com.dravivo.model.datasets

import java.util

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/**
 * A parameter of a data set: its name, its type (a primitive, a range such as "IntegerRange", an
 * enumeration "#Module.Enumeration" or an entity "Module.Entity") and the constraints that module
 * roles can be limited to.
 */
class ModelDataSetParameter(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Name")
  protected var name: String = _
  @ModelProperty(name = "Type")
  protected var `type`: String = _
  @ModelProperty(name = "Constraints", elementType = classOf[ModelDataSetParameterConstraint])
  protected var constraints: util.List[ModelDataSetParameterConstraint] = new util.ArrayList[ModelDataSetParameterConstraint]()

  def getName: String = name

  def getType: String = `type`

  def getConstraints: util.List[ModelDataSetParameterConstraint] = constraints
}

/** A limit on the values of a data-set parameter; the access rules point at it by its id. */
abstract class ModelDataSetParameterConstraint(container: ModelElement) extends ModelElement(container)

/** A numeric range: from Begin and up to End, each only when applied. */
class ModelDataSetNumericConstraint(container: ModelElement) extends ModelDataSetParameterConstraint(container) {
  @ModelProperty(name = "ApplyBegin")
  protected var applyBegin: Boolean = false
  @ModelProperty(name = "ApplyEnd")
  protected var applyEnd: Boolean = false
  @ModelProperty(name = "Begin")
  protected var begin: String = "0"
  @ModelProperty(name = "End")
  protected var end: String = "0"

  def getApplyBegin: Boolean = applyBegin

  def getApplyEnd: Boolean = applyEnd

  def get_Begin: String = begin

  def get_End: String = end
}

/** A date range relative to today: its length (day, week ...) and where it lies (last, this, next ...). */
class ModelDataSetDateTimeConstraint(container: ModelElement) extends ModelDataSetParameterConstraint(container) {
  @ModelProperty(name = "Length")
  protected var length: ModelDateTimeIntervalLength = _
  @ModelProperty(name = "Modifier")
  protected var modifier: ModelDateTimeIntervalModifier = _

  def getLength: ModelDateTimeIntervalLength = length

  def getModifier: ModelDateTimeIntervalModifier = modifier
}

/** The objects an object parameter may take: an XPath constraint on its entity. */
class ModelDataSetObjectConstraint(container: ModelElement) extends ModelDataSetParameterConstraint(container) {
  @ModelProperty(name = "XPathConstraint")
  protected var xPathConstraint: String = _

  def getXPathConstraint: String = xPathConstraint
}
