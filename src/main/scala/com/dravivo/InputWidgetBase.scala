/*
 * Abstract base for input widgets built on AttributePathBase. It holds a required flag with its
 * message, an editable mode, condition settings, and three separate microflow hooks for change,
 * enter and leave events. All seven values live in mutable fields with getters and setters, and
 * the read methods call the getters rather than the fields. Nothing ties the required message to
 * the required flag; each is set and read on its own.
 */
package com.dravivo

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

abstract class InputWidgetBase(element: ModelElement) extends AttributePathBase(element) {

  @ModelProperty(name = "RequiredMessage")
  private var requiredMessage: ModelText = _

  /**
   * The three hooks are independent MicroflowSettings fields, so any of them may stay null while
   * the others are set.
   */
  @ModelProperty(name = "OnChangeMicroflowSettings")
  private var onChangeMicroflowSettings: MicroflowSettings = _

  @ModelProperty(name = "OnEnterMicroflowSettings")
  private var onEnterMicroflowSettings: MicroflowSettings = _

  @ModelProperty(name = "OnLeaveMicroflowSettings")
  private var onLeaveMicroflowSettings: MicroflowSettings = _

  @ModelProperty(name = "ConditionSettings")
  private var conditionSettings: ConditionSettings = _

  /**
   * False until setRequired runs, so isRequired and readRequired both return false on a fresh
   * instance.
   */
  @ModelProperty(name = "Required")
  private var required: Boolean = _

  /**
   * Null until setEditable is called; no fallback mode is substituted when it is read.
   */
  @ModelProperty(name = "Editable")
  private var editable: EditableMode = _

  def getRequiredMessage: ModelText = requiredMessage

  def setRequiredMessage(requiredMessage: ModelText): Unit = this.requiredMessage = requiredMessage

  def getOnChangeMicroflowSettings: MicroflowSettings = onChangeMicroflowSettings

  def setOnChangeMicroflowSettings(onChangeMicroflowSettings: MicroflowSettings): Unit = this.onChangeMicroflowSettings = onChangeMicroflowSettings

  def getOnEnterMicroflowSettings: MicroflowSettings = onEnterMicroflowSettings

  def setOnEnterMicroflowSettings(onEnterMicroflowSettings: MicroflowSettings): Unit = this.onEnterMicroflowSettings = onEnterMicroflowSettings

  def getOnLeaveMicroflowSettings: MicroflowSettings = onLeaveMicroflowSettings

  def setOnLeaveMicroflowSettings(onLeaveMicroflowSettings: MicroflowSettings): Unit = this.onLeaveMicroflowSettings = onLeaveMicroflowSettings

  def getConditionSettings: ConditionSettings = conditionSettings

  def setConditionSettings(conditionSettings: ConditionSettings): Unit = this.conditionSettings = conditionSettings

  def isRequired: Boolean = required

  def setRequired(required: Boolean): Unit = this.required = required

  def getEditable: EditableMode = editable

  def setEditable(editable: EditableMode): Unit = this.editable = editable

  def readRequiredMessage: ModelText = getRequiredMessage

  def readOnChangeMicroflowSettings: MicroflowSettings = getOnChangeMicroflowSettings

  def readOnEnterMicroflowSettings: MicroflowSettings = getOnEnterMicroflowSettings

  def readOnLeaveMicroflowSettings: MicroflowSettings = getOnLeaveMicroflowSettings

  def readConditionSettings: ConditionSettings = getConditionSettings

  /**
   * This Boolean read goes through isRequired, which follows the is-prefix naming used for Boolean
   * getters here.
   */
  def readRequired: Boolean = isRequired

  def readEditable: EditableMode = getEditable

}
