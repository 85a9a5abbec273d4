/*
 * Abstract widget base that holds a selector's source, popup form, condition, on-change microflow,
 * attribute-path and editability settings as annotated mutable fields. Each setting has a plain
 * getter and setter, plus a read method that only calls the getter, so callers see the same stored
 * value either way.
 */
package com.dravivo

import com.dravivo.modelstorage._
import java.util.UUID
abstract class AttributeSelector (uuid: UUID, element: ModelElement) extends NamedWidget (uuid, element) {
  /**
   * Auxiliary constructor for callers that have no id: it passes a null UUID on to NamedWidget.
   */
  def this(element: ModelElement) = this(null, element)
  /**
   * All six fields start as null from the `_` default and stay that way until their setter is
   * called, so every getter and read method here can return null.
   */
  @ModelProperty(name = "SelectorSource")
  private var selectorSource: DataSource2 = _

  @ModelProperty(name = "PopupFormSettings")
  private var popupFormSettings: FormSettings2 = _

  @ModelProperty(name = "ConditionSettings")
  private var conditionSettings: ConditionSettings = _

  @ModelProperty(name = "OnChangeMicroflowSettings")
  private var onChangeMicroflowSettings: MicroflowSettings = _

  @ModelProperty(name = "AttributePath")
  private var attributePath: String = _

  @ModelProperty(name = "Editable")
  private var editable: EditableMode = _

  def getSelectorSource: DataSource2 = this.selectorSource

  def setSelectorSource(selectorSource:DataSource2): Unit = this.selectorSource = selectorSource

  def getPopupFormSettings: FormSettings2 = this.popupFormSettings

  def setPopupFormSettings(popupFormSettings:FormSettings2): Unit = this.popupFormSettings = popupFormSettings

  def getConditionSettings: ConditionSettings = this.conditionSettings

  def setConditionSettings(conditionSettings:ConditionSettings): Unit = this.conditionSettings = conditionSettings

  def getOnChangeMicroflowSettings: MicroflowSettings = this.onChangeMicroflowSettings

  def setOnChangeMicroflowSettings(onChangeMicroflowSettings:MicroflowSettings): Unit = this.onChangeMicroflowSettings = onChangeMicroflowSettings

  def getAttributePath: String = this.attributePath

  def setAttributePath(attributePath:String): Unit = this.attributePath = attributePath

  def getEditable: EditableMode = this.editable

  def setEditable(editable:EditableMode): Unit = this.editable = editable

  def readSelectorSource = this.getSelectorSource

  def readPopupFormSettings = this.getPopupFormSettings

  def readConditionSettings = this.getConditionSettings

  def readOnChangeMicroflowSettings = this.getOnChangeMicroflowSettings

  def readAttributePath = this.getAttributePath

  def readEditable = this.getEditable

}
