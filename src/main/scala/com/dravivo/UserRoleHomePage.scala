/*
 * Extends PageLocation, keeping its page and microflow, and adds a user role name that starts
 * null. NavigationProfile holds a list of these as home items.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelProperty
import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class UserRoleHomePage(uuid:UUID, element:ModelElement) extends PageLocation(uuid, element)  {

  def this(element:ModelElement) = this(null, element)

  @ModelProperty(name="UserRole")
  private var userRole:String = _

  def getUserRole:String = userRole

  def setUserRole(userRole:String){
    this.userRole = userRole
  }

  def getUserRoleValue:String = this.getUserRole

}
