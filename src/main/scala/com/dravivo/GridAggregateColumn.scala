/*
 * Describes a grid column that can show an aggregate. It holds a caption and an aggregate caption
 * as translatable texts, formatting info, an attribute path string, an aggregate function, and
 * tooltip and editable flags. Every field is an annotated model property with plain accessors and
 * an alias getter. Nothing here computes the aggregate or checks that the function suits the
 * attribute.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.model.forms.ModelFormattingInfo
import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class GridAggregateColumn(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)

  @ModelProperty(name = "Caption")
  private var caption: ModelText = _

  /**
   * Kept separate from caption, so the column heading and the aggregate's label can hold different
   * texts.
   */
  @ModelProperty(name = "AggregateCaption")
  private var aggregateCaption: ModelText = _

  @ModelProperty(name = "FormattingInfo")
  private var formattingInfo: ModelFormattingInfo = _

  /**
   * The path string is stored as given and is not parsed here.
   */
  @ModelProperty(name = "AttributePath")
  private var attributePath: String = _

  /**
   * Both Boolean flags, this one and editable, start as false.
   */
  @ModelProperty(name = "ShowTooltip")
  private var showTooltip: Boolean = _

  /**
   * Null until it is set; the getter returns whatever AggregateType value was stored.
   */
  @ModelProperty(name = "AggregateFunction")
  private var aggregateFunction: AggregateType = _

  @ModelProperty(name = "Editable")
  private var editable: Boolean = _

  def getCaption: ModelText =
    caption

  def setCaption(caption: ModelText): Unit = {
    this.caption = caption
  }

  def getAggregateCaption: ModelText =
    aggregateCaption

  def setAggregateCaption(aggregateCaption: ModelText): Unit = {
    this.aggregateCaption = aggregateCaption
  }

  def getFormattingInfo: ModelFormattingInfo =
    formattingInfo

  def setFormattingInfo(formattingInfo: ModelFormattingInfo): Unit = {
    this.formattingInfo = formattingInfo
  }

  def getAttributePath: String =
    attributePath

  def setAttributePath(attributePath: String): Unit = {
    this.attributePath = attributePath
  }

  def isShowTooltip: Boolean =
    showTooltip

  def setShowTooltip(showTooltip: Boolean): Unit = {
    this.showTooltip = showTooltip
  }

  def getAggregateFunction: AggregateType =
    aggregateFunction

  def setAggregateFunction(aggregateFunction: AggregateType): Unit = {
    this.aggregateFunction = aggregateFunction
  }

  def isEditable: Boolean =
    editable

  def setEditable(editable: Boolean): Unit = {
    this.editable = editable
  }

  // Aliases of the accessors above

  def getCaptionAlias = getCaption
  def getAggregateCaptionAlias = getAggregateCaption
  def getFormattingInfoAlias = getFormattingInfo
  def getAttributePathAlias = getAttributePath
  def isShowTooltipAlias = isShowTooltip
  def getAggregateFunctionAlias = getAggregateFunction
  def isEditableAlias = isEditable
}
