/*
 * Names a target by two strings, a page and a microflow, both null until set. UserRoleHomePage
 * extends it with a user role, and NavigationProfile uses it as its home page.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelProperty
import com.dravivo.modelstorage.ModelElementImpl
import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class PageLocation(uuid:UUID, element:ModelElement) extends ModelElementImpl(uuid, element)  {

  def this(element:ModelElement) = this(null, element)

  @ModelProperty(name="Page")
  private var page:String = _

  @ModelProperty(name="Microflow")
  private var microflow:String = _

  def getPage:String = page

  def setPage(page:String){
    this.page = page
  }

  def getMicroflow:String = microflow

  def setMicroflow(microflow:String){
    this.microflow = microflow
  }

  def getPageValue:String = this.getPage
  def getMicroflowValue:String = this.getMicroflow

}
