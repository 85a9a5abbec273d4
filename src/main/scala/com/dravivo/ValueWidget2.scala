/*
 * Abstract button element holding a caption, a widget type and a default value string, with a
 * getter, a setter and a read method for each.
 */
package com.dravivo

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage._
import java.util.UUID
abstract class ValueWidget2 (uuid: UUID, element: ModelElement) extends ButtonElement (uuid, element) {
  /**
   * Element-only constructor that forwards a null UUID to ButtonElement.
   */
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "Caption")
  private var caption: ModelText = _

  /**
   * Named with an underscore because type is a reserved word in Scala; the stored property is
   * still called Type.
   */
  @ModelProperty(name = "Type")
  private var _type: WidgetType = _

  @ModelProperty(name = "DefaultValue")
  private var defaultValue: String = _

  def getCaption: ModelText = this.caption

  def setCaption(caption:ModelText): Unit = this.caption = caption

  def getType: WidgetType = this._type

  def setType(_type:WidgetType): Unit = this._type = _type

  def getDefaultValue: String = this.defaultValue

  def setDefaultValue(defaultValue:String): Unit = this.defaultValue = defaultValue

  def readCaption: ModelText = this.getCaption

  def readType: WidgetType = this.getType

  def readDefaultValue = this.getDefaultValue

}
