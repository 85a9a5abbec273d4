/*
 * Top-level widget document that records a popup's width and height, whether it can be resized,
 * and a list of allowed user role strings. Width and height start at 0 and the resizable flag at
 * false until set. No range check is made on the sizes, so zero or negative values are stored as
 * given.
 */
package com.dravivo

import java.{util => ju}
import java.util.Collections

import com.dravivo.modelstorage._
class PopupWindowSettings (element: ModelElement) extends ToplevelWidgetDocument (element) {
  /**
   * The field name differs from its annotated property name, ModelerAllowedUserRoles. Keep the
   * annotation name when renaming the field.
   */
  @ModelProperty(name = "ModelerAllowedUserRoles", elementType = classOf[String])
  private var allowedUserRoles: ju.List[String] = new ju.ArrayList[String]

  @ModelProperty(name = "PopupWidth")
  private var popupWidth: Int = _

  @ModelProperty(name = "PopupHeight")
  private var popupHeight: Int = _

  @ModelProperty(name = "PopupResizable")
  private var popupResizable: Boolean = _

  def getAllowedUserRoles: ju.List[String] = this.allowedUserRoles

  def setAllowedUserRoles(allowedUserRoles:ju.List[String]): Unit = this.allowedUserRoles = allowedUserRoles

  def getPopupWidth: Int = this.popupWidth

  def setPopupWidth(popupWidth:Int): Unit = this.popupWidth = popupWidth

  def getPopupHeight: Int = this.popupHeight

  def setPopupHeight(popupHeight:Int): Unit = this.popupHeight = popupHeight

  def isPopupResizable: Boolean = this.popupResizable

  def setPopupResizable(popupResizable:Boolean): Unit = this.popupResizable = popupResizable

  def readAllowedUserRoles: ju.List[String] = Collections.unmodifiableList(this.getAllowedUserRoles)

  def readPopupWidth = this.getPopupWidth

  def readPopupHeight = this.getPopupHeight

  def readPopupResizable = this.isPopupResizable

}
