package com.dravivo

import java.util.Collections
import com.dravivo.modelstorage.ModelProperty

/**
 * Settings for a single client type (phone/tablet/desktop)
 */
class ClientProfile(element : com.dravivo.modelstorage.ModelElement) extends com.dravivo.modelstorage.ModelElement(element) {
  
  /**
   * The menu of the profile
   */
  @ModelProperty(name = "Menu")
  private var menu : Menu = null
  /**
   * The home page for the application
   */
  @ModelProperty(name = "HomePage")
  private var homePage : HomePage = null
  /**
   * Role-based home pages
   */
  @ModelProperty(name = "HomeItems", elementType = classOf[RoleHomePage])
  private var homeItems : java.util.List[RoleHomePage] = new java.util.ArrayList[RoleHomePage]
  /**
   * Type of the profile
   */
  @ModelProperty(name = "Type")
  private var `type` : DeviceType = null
  /**
   * Whether the profile is enabled.
   */
  @ModelProperty(name = "Enabled")
  private var enabled : Boolean = false
  /**
   * The application title.
   */
  @ModelProperty(name = "ApplicationTitle")
  private var applicationTitle : String = null
  /**
   * The logo image of the profile ("Module.Image").
   */
  @ModelProperty(name = "Logo")
  private var logo : String = null
  
  /**
   * The menu of the profile
   */
  def getMenu : Menu = {
    return menu
  }
  
  /**
   * The menu of the profile
   */
  def setMenu(menu : Menu) : Unit = {
    this.menu = menu
  }
  
  /**
   * The home page for the application
   */
  def getHomePage : HomePage = {
    return homePage
  }
  
  /**
   * The home page for the application
   */
  def setHomePage(homePage : HomePage) : Unit = {
    // Holds the single default home page; role-specific pages live in homeItems, and nothing here
    // decides which one wins.
    this.homePage = homePage
  }
  
  /**
   * Role-based home pages
   */
  def getHomeItems : java.util.List[RoleHomePage] = {
    // Returns the live list of role home pages; edits change the profile directly, and entries
    // with the same role are not rejected.
    return homeItems
  }
  
  /**
   * Role-based home pages
   */
  def setHomeItems(homeItems : java.util.List[RoleHomePage]) : Unit = {
    this.homeItems = homeItems
  }
  
  /**
   * Type of the profile
   */
  def getType : DeviceType = {
    return `type`
  }
  
  /**
   * Type of the profile
   */
  def setType(`type` : DeviceType) : Unit = {
    // Type is stored apart from the ProjectSettings slot that holds this profile, so the two can
    // disagree.
    this.`type` = `type`
  }
  
  /**
   * Whether the profile is enabled.
   */
  def isEnabled : Boolean = {
    // Starts false, so a profile built here stays disabled until setEnabled(true) is called.
    return enabled
  }
  
  /**
   * Whether the profile is enabled.
   */
  def setEnabled(enabled : Boolean) : Unit = {
    this.enabled = enabled
  }
  
  /**
   * The application title.
   */
  def getApplicationTitle : String = {
    return applicationTitle
  }
  
  /**
   * The application title.
   */
  def setApplicationTitle(applicationTitle : String) : Unit = {
    this.applicationTitle = applicationTitle
  }
  def readMenu : Menu = {
    return this.getMenu
  }
  def readHomePage : HomePage = {
    return this.getHomePage
  }
  def readHomeItems : java.util.List[RoleHomePage] = {
    // A read-only view over the live list; it throws NullPointerException if homeItems was set to
    // null.
    return Collections.unmodifiableList(this.getHomeItems)
  }
  def readType : DeviceType = {
    return this.getType
  }
  def readEnabled : Boolean = {
    return this.isEnabled
  }
  def readApplicationTitle : String = {
    return this.getApplicationTitle
  }
  def readLogo() : String = {
    return this.logo
  }
}
