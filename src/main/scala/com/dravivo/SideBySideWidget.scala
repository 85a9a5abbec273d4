/*
 * Named widget with left and right child slots, which it reports through getChildren.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class SideBySideWidget(element: ModelElement) extends NamedWidget(element) {

  @ModelProperty(name = "LeftWidget")
  private var leftWidget: NamedWidget = _

  @ModelProperty(name = "RightWidget")
  private var rightWidget: NamedWidget = _

  def getLeftWidget: NamedWidget = leftWidget

  def setLeftWidget(leftWidget: NamedWidget): Unit = this.leftWidget = leftWidget

  def getRightWidget: NamedWidget = rightWidget

  def setRightWidget(rightWidget: NamedWidget): Unit = this.rightWidget = rightWidget

  def readLeftWidget: NamedWidget = getLeftWidget

  def readRightWidget: NamedWidget = getRightWidget

  /**
   * Lists left before right and drops empty slots. With only the right widget set, the result is a
   * one-element list holding it; with neither set, it is empty.
   */
  override def getChildren: List[NamedWidget] = List(getLeftWidget, getRightWidget).filter((_: Any) != null)

}
