/*
 * Describes one navigation setup: a menu, a home page location, per-role home items, a device
 * type, an enabled flag and an application title, each with a getter and setter.
 * NavigationDocument keeps one such profile per device slot. The home items are UserRoleHomePage
 * entries, which are PageLocations with a user role added.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelProperty
import com.dravivo.modelstorage.ModelElementImpl
import com.dravivo.modelstorage.ModelElement
import java.util.{List, ArrayList}
import java.util.UUID
import java.util.Collections

class NavigationProfile(uuid:UUID, element:ModelElement) extends ModelElementImpl(uuid, element)  {

  def this(element:ModelElement) = this(null, element)

  @ModelProperty(name="Menu")
  private var menu:Menu = _

  @ModelProperty(name="HomePage")
  private var homePage:PageLocation = _

  /**
   * Starts as an empty list; elementType records UserRoleHomePage because the type argument is
   * erased at runtime.
   */
  @ModelProperty(name="HomeItems", elementType = classOf[UserRoleHomePage])
  private var homeItems:List[UserRoleHomePage] = new ArrayList[UserRoleHomePage]()

  /**
   * `type` is a Scala keyword, so the field and the setter parameter need backticks; the accessors
   * are named getType and setType.
   */
  @ModelProperty(name="Type")
  private var `type`:DeviceType = _

  /**
   * Reads false until setEnabled(true) is called.
   */
  @ModelProperty(name="Enabled")
  private var enabled:Boolean = _

  @ModelProperty(name="ApplicationTitle")
  private var applicationTitle:String = _

  def getMenu:Menu = menu

  def setMenu(menu:Menu){
    this.menu = menu
  }

  def getHomePage:PageLocation = homePage

  def setHomePage(homePage:PageLocation){
    this.homePage = homePage
  }

  def getHomeItems:List[UserRoleHomePage] = homeItems

  def setHomeItems(homeItems:List[UserRoleHomePage]){
    this.homeItems = homeItems
  }

  def getType:DeviceType = `type`

  def setType(`type`:DeviceType){
    this.`type` = `type`
  }

  def isEnabled:Boolean = enabled

  def setEnabled(enabled:Boolean){
    this.enabled = enabled
  }

  def getApplicationTitle:String = applicationTitle

  def setApplicationTitle(applicationTitle:String){
    this.applicationTitle = applicationTitle
  }

  def getMenuValue:Menu = this.getMenu
  def getHomePageValue:PageLocation = this.getHomePage
  /**
   * An unmodifiable view over the current list, not a copy.
   */
  def getReadOnlyHomeItems:List[UserRoleHomePage] = Collections.unmodifiableList(this.getHomeItems)
  def getTypeValue:DeviceType = this.getType
  def isEnabledValue:Boolean = this.isEnabled
  def getApplicationTitleValue:String = this.getApplicationTitle

}
