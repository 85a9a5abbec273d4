/*
 * Describes one grid column as model properties: a caption, an aggregate caption, formatting info,
 * the attribute path as a string, a tooltip flag, an aggregate function and an editable flag.
 * Every property has a get/set pair and a read* accessor that returns the getter's value, with no
 * validation or conversion.
 */
package com.dravivo

import com.dravivo.model.forms.ModelFormattingInfo
import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ModelProperty, ModelElement}

class GridColumn(element: ModelElement) extends ModelElement(element) {
  @ModelProperty(name = "Caption")
  private var caption: ModelText = _
  /**
   * Null until set. The setter does not tie it to aggregateFunction, so either one can be set
   * without the other.
   */
  @ModelProperty(name = "AggregateCaption")
  private var aggregateCaption: ModelText = _
  @ModelProperty(name = "FormattingInfo")
  private var formattingInfo: ModelFormattingInfo = _
  /**
   * Held as raw text; nothing here parses it into an AttributePath or checks that it names an
   * existing attribute.
   */
  @ModelProperty(name = "AttributePath")
  private var attributePath: String = _
  /**
   * Defaults to false until set.
   */
  @ModelProperty(name = "ShowTooltip")
  private var showTooltip: Boolean = _
  /**
   * Null until set.
   */
  @ModelProperty(name = "AggregateFunction")
  private var aggregateFunction: AggregateType = _
  /**
   * Defaults to false until set.
   */
  @ModelProperty(name = "Editable")
  private var editable: Boolean = _

  def getCaption: ModelText = caption

  def setCaption(caption: ModelText): Unit = this.caption = caption

  def getAggregateCaption: ModelText = aggregateCaption

  def setAggregateCaption(aggregateCaption: ModelText): Unit = this.aggregateCaption = aggregateCaption

  def getFormattingInfo: ModelFormattingInfo = formattingInfo

  def setFormattingInfo(formattingInfo: ModelFormattingInfo): Unit = this.formattingInfo = formattingInfo

  def getAttributePath: String = attributePath

  def setAttributePath(attributePath: String): Unit = this.attributePath = attributePath

  def isShowTooltip: Boolean = showTooltip

  def setShowTooltip(showTooltip: Boolean): Unit = this.showTooltip = showTooltip

  def getAggregateFunction: AggregateType = aggregateFunction

  def setAggregateFunction(aggregateFunction: AggregateType): Unit = this.aggregateFunction = aggregateFunction

  def isEditable: Boolean = editable

  def setEditable(editable: Boolean): Unit = this.editable = editable

  def readCaption: ModelText = getCaption

  def readAggregateCaption: ModelText = getAggregateCaption

  def readFormattingInfo: ModelFormattingInfo = getFormattingInfo

  def readAttributePath: String = getAttributePath

  def readShowTooltip: Boolean = isShowTooltip

  def readAggregateFunction: AggregateType = getAggregateFunction

  def readEditable: Boolean = isEditable

}
