package com.dravivo

import java.util.Collections
import com.dravivo.modelstorage.ModelProperty

/**
 * Holds the project settings
 */
class ProjectSettings(element : com.dravivo.modelstorage.ModelElement) extends com.dravivo.model.projects.ModelProjectDocument(element) {
  
  /**
   * The settings of the phone profile
   */
  @ModelProperty(name = "PhoneProfile")
  private var phoneProfile : ClientProfile = null
  /**
   * The settings of the tablet profile
   */
  @ModelProperty(name = "TabletProfile")
  private var tabletProfile : ClientProfile = null
  /**
   * The settings of the desktop profile
   */
  @ModelProperty(name = "DesktopProfile")
  private var desktopProfile : ClientProfile = null
  /**
   * Modules that are set as 'active'.
   */
  @ModelProperty(name = "ActiveModules", elementType = classOf[String])
  private var activeModules : java.util.List[String] = new java.util.ArrayList[String]
  
  /**
   * The settings of the phone profile
   */
  def getPhoneProfile : ClientProfile = {
    // The three profiles are separate references, each null until set, so readers must handle a
    // missing profile.
    return phoneProfile
  }
  
  /**
   * The settings of the phone profile
   */
  def setPhoneProfile(phoneProfile : ClientProfile) : Unit = {
    this.phoneProfile = phoneProfile
  }
  
  /**
   * The settings of the tablet profile
   */
  def getTabletProfile : ClientProfile = {
    return tabletProfile
  }
  
  /**
   * The settings of the tablet profile
   */
  def setTabletProfile(tabletProfile : ClientProfile) : Unit = {
    this.tabletProfile = tabletProfile
  }
  
  /**
   * The settings of the desktop profile
   */
  def getDesktopProfile : ClientProfile = {
    return desktopProfile
  }
  
  /**
   * The settings of the desktop profile
   */
  def setDesktopProfile(desktopProfile : ClientProfile) : Unit = {
    this.desktopProfile = desktopProfile
  }
  
  /**
   * Modules that are set as 'active'.
   */
  def getActiveModules : java.util.List[String] = {
    // Returns the live list; adding module names here changes the settings directly.
    return activeModules
  }
  
  /**
   * Modules that are set as 'active'.
   */
  def setActiveModules(activeModules : java.util.List[String]) : Unit = {
    // Keeps the caller's list reference, not a copy; passing null makes readActiveModules throw
    // NullPointerException.
    this.activeModules = activeModules
  }
  def readPhoneProfile : ClientProfile = {
    return this.getPhoneProfile
  }
  def readTabletProfile : ClientProfile = {
    return this.getTabletProfile
  }
  def readDesktopProfile : ClientProfile = {
    return this.getDesktopProfile
  }
  def readActiveModules : java.util.List[String] = {
    // An unmodifiable view, not a snapshot: later changes through getActiveModules are visible in
    // it.
    return Collections.unmodifiableList(this.getActiveModules)
  }
}
