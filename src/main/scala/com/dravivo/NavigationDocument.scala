/*
 * Holds three NavigationProfile references, one each for phone, tablet and desktop, plus a list of
 * active module names, on a ModelProjectDocument subclass. The profiles start null and the module
 * list empty. The getters hand out the live objects, while getReadOnlyActiveModules gives an
 * unmodifiable view.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelProperty
import com.dravivo.model.projects.ModelProjectDocument
import com.dravivo.modelstorage.ModelElement
import java.util.{List, ArrayList}
import java.util.UUID
import java.util.Collections

class NavigationDocument(uuid:UUID, element:ModelElement) extends ModelProjectDocument(uuid, element)  {

  def this(element:ModelElement) = this(null, element)

  @ModelProperty(name="PhoneProfile")
  private var phoneProfile:NavigationProfile = _

  @ModelProperty(name="TabletProfile")
  private var tabletProfile:NavigationProfile = _

  @ModelProperty(name="DesktopProfile")
  private var desktopProfile:NavigationProfile = _

  @ModelProperty(name="ActiveModules", elementType = classOf[String])
  private var activeModules:List[String] = new ArrayList[String]()

  def getPhoneProfile:NavigationProfile = phoneProfile

  def setPhoneProfile(phoneProfile:NavigationProfile){
    this.phoneProfile = phoneProfile
  }

  def getTabletProfile:NavigationProfile = tabletProfile

  def setTabletProfile(tabletProfile:NavigationProfile){
    this.tabletProfile = tabletProfile
  }

  def getDesktopProfile:NavigationProfile = desktopProfile

  def setDesktopProfile(desktopProfile:NavigationProfile){
    this.desktopProfile = desktopProfile
  }

  def getActiveModules:List[String] = activeModules

  /**
   * Stores the caller's list itself; a view taken earlier keeps wrapping the old list.
   */
  def setActiveModules(activeModules:List[String]){
    this.activeModules = activeModules
  }

  def getPhoneProfileValue:NavigationProfile = this.getPhoneProfile
  def getTabletProfileValue:NavigationProfile = this.getTabletProfile
  def getDesktopProfileValue:NavigationProfile = this.getDesktopProfile
  /**
   * Changes to the current list show through the view; calls that modify the view throw
   * UnsupportedOperationException.
   */
  def getReadOnlyActiveModules:List[String] = Collections.unmodifiableList(this.getActiveModules)

}
