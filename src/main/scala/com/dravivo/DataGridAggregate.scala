/*
 * Describes one aggregate of a data grid: a caption, an aggregate function and a list of
 * per-column flags, each mapped to a model property by its annotation. The read methods delegate
 * to the getters. readApplicablePerColumn wraps the flag list read-only, and toBooleanList boxes
 * each flag for Java callers.
 */
package com.dravivo

import java.util.Collections
import scala.collection.JavaConverters._
import com.dravivo.modelstorage.ModelProperty
import com.dravivo.model.texts.ModelText

class DataGridAggregate(element : com.dravivo.modelstorage.ModelElement) extends com.dravivo.modelstorage.ModelElement(element) {
  
  @ModelProperty(name = "Caption")
  private var caption : ModelText = null
  @ModelProperty(name = "AggregateFunction")
  private var aggregateFunction : AggregateKind = null
  @ModelProperty(name = "ApplicablePerColumn", elementType = classOf[Boolean])
  private var applicablePerColumn : java.util.List[Boolean] = new java.util.ArrayList[Boolean]
  
  
  def getCaption : ModelText = {
    return caption
  }
  
  def setCaption(caption : ModelText) : Unit = {
    this.caption = caption
  }
  
  
  def getAggregateFunction : AggregateKind = {
    return aggregateFunction
  }
  
  def setAggregateFunction(aggregateFunction : AggregateKind) : Unit = {
    this.aggregateFunction = aggregateFunction
  }
  
  
  def getApplicablePerColumn : java.util.List[Boolean] = {
    return applicablePerColumn
  }
  
  def setApplicablePerColumn(applicablePerColumn : java.util.List[Boolean]) : Unit = {
    this.applicablePerColumn = applicablePerColumn
  }
  def readCaption : ModelText = {
    return this.getCaption
  }
  def readAggregateFunction : AggregateKind = {
    return this.getAggregateFunction
  }
  /**
   * The wrapper is a live view. Changes made through getApplicablePerColumn still show through it,
   * but writes through it throw UnsupportedOperationException.
   */
  def readApplicablePerColumn : java.util.List[Boolean] = {
    return Collections.unmodifiableList(this.getApplicablePerColumn)
  }
  /**
   * Builds a new list, so [true, false] becomes two boxed java.lang.Boolean values, and edits to
   * the result don't reach the stored flags.
   */
  def toBooleanList : java.util.List[java.lang.Boolean] = {
    return this.getApplicablePerColumn.asScala.map(new java.lang.Boolean(_)).asJava
  }
}
