/*
 * Describes one aggregate by its caption, an AggregateKind and a list of per-column flags;
 * instances form the aggregate list on DataGrid. The flag list is offered live, as an unmodifiable
 * view, and as a boxed copy.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelProperty
import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.ModelElementImpl
import com.dravivo.modelstorage.ModelElement
import java.util.{List, ArrayList}
import java.util.UUID
import java.util.Collections
import scala.collection.JavaConverters._

class GridAggregate(uuid:UUID, element:ModelElement) extends ModelElementImpl(uuid, element)  {

  def this(element:ModelElement) = this(null, element)

  @ModelProperty(name="Caption")
  private var caption:ModelText = _

  @ModelProperty(name="AggregateFunction")
  private var aggregateFunction:AggregateKind = _

  /**
   * In Scala, classOf[Boolean] is the primitive boolean class, and that is what the annotation
   * records as the element type.
   */
  @ModelProperty(name="ApplicablePerColumn", elementType = classOf[Boolean])
  private var applicablePerColumn:List[Boolean] = new ArrayList[Boolean]()

  def getCaption:ModelText = caption

  def setCaption(caption:ModelText){
    this.caption = caption
  }

  def getAggregateFunction:AggregateKind = aggregateFunction

  def setAggregateFunction(aggregateFunction:AggregateKind){
    this.aggregateFunction = aggregateFunction
  }

  def getApplicablePerColumn:List[Boolean] = applicablePerColumn

  def setApplicablePerColumn(applicablePerColumn:List[Boolean]){
    this.applicablePerColumn = applicablePerColumn
  }

  def getCaptionValue:ModelText = this.getCaption
  def getAggregateFunctionValue:AggregateKind = this.getAggregateFunction
  def getReadOnlyApplicablePerColumn:List[Boolean] = Collections.unmodifiableList(this.getApplicablePerColumn)
  /**
   * Builds a new list in which each element is boxed into its own java.lang.Boolean, so edits to
   * the result never reach the stored list. For flags [true, false] it returns a fresh two-element
   * list of Boolean objects.
   */
  def getApplicablePerColumnAsBooleans:List[java.lang.Boolean] = getApplicablePerColumn.asScala.map(new java.lang.Boolean(_)).asJava

}
