package com.dravivo.model.datasets

import java.util

import com.dravivo.model.projects.ModelDocument
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/**
 * A data set of a module: its source (an OQL query or a Java data set), its parameters and which
 * module roles may use which parameter values.
 */
class ModelDataSet(container: ModelElement) extends ModelDocument(container) {
  @ModelProperty(name = "Source")
  protected var source: ModelElement = _
  @ModelProperty(name = "Parameters", elementType = classOf[ModelDataSetParameter])
  protected var parameters: util.List[ModelDataSetParameter] = new util.ArrayList[ModelDataSetParameter]()
  @ModelProperty(name = "DataSetAccess")
  protected var dataSetAccess: ModelDataSetAccess = new ModelDataSetAccess(this)

  /** A [[ModelOqlDataSetSource]] or a [[ModelJavaDataSetSource]]. */
  def getSource: ModelElement = source

  def getParameters: util.List[ModelDataSetParameter] = parameters

  def getDataSetAccess: ModelDataSetAccess = dataSetAccess
}

/** The source of a data set that is an OQL query; its parameters are named $Name in the query. */
class ModelOqlDataSetSource(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Query")
  protected var query: String = _

  def getQuery: String = query
}

/** The source of a data set that is a Java action (module.datasets.Name) and the columns it returns. */
class ModelJavaDataSetSource(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Columns", elementType = classOf[ModelDataSetColumn])
  protected var columns: util.List[ModelDataSetColumn] = new util.ArrayList[ModelDataSetColumn]()

  def getColumns: util.List[ModelDataSetColumn] = columns
}

/** A column of a Java data set: its name and type ("Integer", "DateTime", "#Module.Enumeration" ...). */
class ModelDataSetColumn(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Name")
  protected var name: String = _
  @ModelProperty(name = "Type")
  protected var `type`: String = _

  def getName: String = name

  def getType: String = `type`
}
