/*
 * Holds the two attribute conditions of a named widget, which the model storage reads and writes
 * through the property names on the fields. The plain-named accessors return the same fields as
 * the getters. A condition counts as active on its enabled flag alone, whatever its attribute.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** A widget shown or editable under two conditions, each on an attribute. */
class DualConditionWidget(element: ModelElement) extends NamedWidget(element) {
  /**
   * Null until the model or a setter gives a condition.
   */
  @ModelProperty(name = "FirstCondition")
  private var first: WidgetCondition = _
  @ModelProperty(name = "SecondCondition")
  private var second: WidgetCondition = _

  def getFirstCondition: WidgetCondition = first
  def setFirstCondition(condition: WidgetCondition): Unit = first = condition
  def getSecondCondition: WidgetCondition = second
  def setSecondCondition(condition: WidgetCondition): Unit = second = condition
  /**
   * Same value as getFirstCondition; no copy is made.
   */
  def firstCondition: WidgetCondition = getFirstCondition
  def secondCondition: WidgetCondition = getSecondCondition
}

/** A condition on an attribute, in force when enabled. */
class WidgetCondition(element: ModelElement) extends ModelElement(element) {
  /**
   * False until set.
   */
  @ModelProperty(name = "Enabled")
  private var enabled: Boolean = _
  @ModelProperty(name = "Attribute")
  private var attribute: String = _

  def isEnabled: Boolean = enabled
  def setEnabled(enabled: Boolean): Unit = this.enabled = enabled
  def isActive: Boolean = isEnabled
  def getAttribute: String = attribute
  def setAttribute(attribute: String): Unit = this.attribute = attribute
  def attributePath: String = getAttribute
}
