/*
 * Abstract named widget that stores one MenuSourceType, such as a DeviceMenuSource or
 * MenuReference. The value is null until setMenuSource runs, and readMenuSource returns the
 * getter's value.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

abstract class WidgetMenuSource(element: ModelElement) extends NamedWidget(element) {

  @ModelProperty(name = "MenuSource")
  private var menuSource: MenuSourceType = _

  def getMenuSource: MenuSourceType = menuSource

  def setMenuSource(menuSource: MenuSourceType): Unit = this.menuSource = menuSource

  def readMenuSource: MenuSourceType = getMenuSource

}
