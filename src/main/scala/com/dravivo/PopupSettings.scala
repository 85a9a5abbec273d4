/*
 * Holds a popup's allowed user role names, width, height and resizable flag on a
 * ToplevelWidgetDocument subclass. Each has a getter and setter plus a matching Value or read-only
 * accessor.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelProperty
import com.dravivo.modelstorage.ModelElement
import java.util.{List, ArrayList}
import java.util.UUID
import java.util.Collections

class PopupSettings(uuid:UUID, element:ModelElement) extends ToplevelWidgetDocument(uuid, element)  {

  def this(element:ModelElement) = this(null, element)

  /**
   * The annotation name ModelerAllowedUserRoles differs from the field name allowedUserRoles; code
   * reading the annotation sees the former.
   */
  @ModelProperty(name="ModelerAllowedUserRoles", elementType = classOf[String])
  private var allowedUserRoles:List[String] = new ArrayList[String]()

  /**
   * Width and height start at 0, and the setters accept any Int, negatives included.
   */
  @ModelProperty(name="PopupWidth")
  private var popupWidth:Int = _

  @ModelProperty(name="PopupHeight")
  private var popupHeight:Int = _

  @ModelProperty(name="PopupResizable")
  private var popupResizable:Boolean = _

  def getAllowedUserRoles:List[String] = allowedUserRoles

  def setAllowedUserRoles(allowedUserRoles:List[String]){
    this.allowedUserRoles = allowedUserRoles
  }

  def getPopupWidth:Int = popupWidth

  def setPopupWidth(popupWidth:Int){
    this.popupWidth = popupWidth
  }

  def getPopupHeight:Int = popupHeight

  def setPopupHeight(popupHeight:Int){
    this.popupHeight = popupHeight
  }

  def isPopupResizable:Boolean = popupResizable

  def setPopupResizable(popupResizable:Boolean){
    this.popupResizable = popupResizable
  }

  /**
   * A view over the current list: it reflects later edits, and mutating calls on it throw.
   */
  def getReadOnlyAllowedUserRoles:List[String] = Collections.unmodifiableList(this.getAllowedUserRoles)

  def getPopupWidthValue:Int = this.getPopupWidth

  def getPopupHeightValue:Int = this.getPopupHeight

  def isPopupResizableValue:Boolean = this.isPopupResizable

}
