/*
 * Stores a list of conditions, an attribute name, a list of user roles and an ignore-security flag
 * as model properties. Both lists start empty rather than null. Their read* accessors return
 * unmodifiable views over the live lists, so later changes show through, but writing through a
 * view throws UnsupportedOperationException.
 */
package com.dravivo

import com.dravivo.model.enumerations.ModelCondition
import com.dravivo.modelstorage.{ModelProperty, ModelElement}
import java.{util => javaUtil}

class ConditionSettings(element: ModelElement) extends ModelElement(element) {
  @ModelProperty(name = "Conditions", elementType = classOf[ModelCondition])
  private var conditions: javaUtil.List[ModelCondition] = new javaUtil.ArrayList[ModelCondition]
  @ModelProperty(name = "Attribute")
  private var attribute: String = _
  @ModelProperty(name = "UserRoles", elementType = classOf[String])
  private var userRoles: javaUtil.List[String] = new javaUtil.ArrayList[String]
  /**
   * Defaults to false until set.
   */
  @ModelProperty(name = "IgnoreSecurity")
  private var ignoreSecurity: Boolean = _

  def getConditions: javaUtil.List[ModelCondition] = conditions

  def setConditions(conditions: javaUtil.List[ModelCondition]): Unit = this.conditions = conditions

  def getAttribute: String = attribute

  def setAttribute(attribute: String): Unit = this.attribute = attribute

  def getUserRoles: javaUtil.List[String] = userRoles

  /**
   * Passing null here makes readUserRoles throw NullPointerException, because
   * Collections.unmodifiableList rejects null; the same holds for setConditions and
   * readConditions.
   */
  def setUserRoles(userRoles: javaUtil.List[String]): Unit = this.userRoles = userRoles

  def isIgnoreSecurity: Boolean = ignoreSecurity

  def setIgnoreSecurity(ignoreSecurity: Boolean): Unit = this.ignoreSecurity = ignoreSecurity

  def readConditions: javaUtil.List[ModelCondition] = javaUtil.Collections.unmodifiableList(getConditions)

  def readAttribute: String = getAttribute

  def readUserRoles: javaUtil.List[String] = javaUtil.Collections.unmodifiableList(getUserRoles)

  def readIgnoreSecurity: Boolean = isIgnoreSecurity

}
