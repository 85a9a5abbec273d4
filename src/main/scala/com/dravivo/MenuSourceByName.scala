/*
 * Menu source identified by a String stored under the property name Menu, though the field and
 * accessors say menuName; the name starts null.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.UUID

class MenuSourceByName(uuid: UUID, element: ModelElement) extends MenuSourceBase(uuid, element) {
  @ModelProperty(name = "Menu")
  private var menuName: String = _

  def getMenuName: String = this.menuName

  def setMenuName(menuName: String): Unit = this.menuName = menuName

  def getMenuNameValue: String = this.getMenuName

  def this(element: ModelElement) = this(null, element)
}
