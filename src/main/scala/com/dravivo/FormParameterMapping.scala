/*
 * Model element that ties a target form name to an ordered list of column mappings, each of which
 * pairs a parameter with a report column.
 */
package com.dravivo

import java.{util => ju}
import java.util.Collections

import com.dravivo.modelstorage._
class FormParameterMapping (element: ModelElement) extends ModelElement (element) {
  @ModelProperty(name = "Mappings", elementType = classOf[ColumnMapping])
  private var mappings: ju.List[ColumnMapping] = new ju.ArrayList[ColumnMapping]

  @ModelProperty(name = "TargetForm")
  private var targetForm: String = _

  def getMappings: ju.List[ColumnMapping] = this.mappings

  def setMappings(mappings:ju.List[ColumnMapping]): Unit = this.mappings = mappings

  def getTargetForm: String = this.targetForm

  def setTargetForm(targetForm:String): Unit = this.targetForm = targetForm

  /**
   * Wraps the current list as an unmodifiable view; adding through the view throws
   * UnsupportedOperationException.
   */
  def readMappings: ju.List[ColumnMapping] = Collections.unmodifiableList(this.getMappings)

  def readTargetForm = this.getTargetForm

}
