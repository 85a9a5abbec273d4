/*
 * Abstract widget holding one MenuSourceBase under the MenuSource property; it starts null, and
 * the Value getter only delegates to getMenuSource.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.UUID

abstract class MenuWidget(uuid: UUID, element: ModelElement) extends Widget(uuid, element) {
  @ModelProperty(name = "MenuSource")
  private var menuSource: MenuSourceBase = _

  def getMenuSource: MenuSourceBase = this.menuSource

  def setMenuSource(menuSource: MenuSourceBase): Unit = this.menuSource = menuSource

  def getMenuSourceValue: MenuSourceBase = this.getMenuSource

  def this(element: ModelElement) = this(null, element)
}
