package com.dravivo

import com.dravivo.modelstorage.ModelProperty

/**
 * Home page for a specific user role.
 */
class RoleHomePage(element : com.dravivo.modelstorage.ModelElement) extends HomePage(element) {
  
  /**
   * The qualified name of the user role to which this home page
   * applies.
   */
  @ModelProperty(name = "UserRole")
  private var userRole : String = null
  
  /**
   * The qualified name of the user role to which this home page
   * applies.
   */
  def getUserRole : String = {
    return userRole
  }
  
  /**
   * The qualified name of the user role to which this home page
   * applies.
   */
  def setUserRole(userRole : String) : Unit = {
    // Inherits Page and Microflow from HomePage and adds only the role name, stored as given
    // without any check.
    this.userRole = userRole
  }
  def readUserRole : String = {
    return this.getUserRole
  }
}
