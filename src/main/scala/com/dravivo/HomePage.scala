package com.dravivo

import com.dravivo.modelstorage.ModelProperty

/**
 * Home page given by a page or by a microflow.
 */
class HomePage(element : com.dravivo.modelstorage.ModelElement) extends com.dravivo.modelstorage.ModelElement(element) {
  
  /**
   * The qualified name of the home page.
   */
  @ModelProperty(name = "Page")
  private var page : String = null
  /**
   * The qualified name of the microflow that determines the
   * home page.
   */
  @ModelProperty(name = "Microflow")
  private var microflow : String = null
  
  /**
   * The qualified name of the home page.
   */
  def getPage : String = {
    return page
  }
  
  /**
   * The qualified name of the home page.
   */
  def setPage(page : String) : Unit = {
    // Page and Microflow are independent fields: setting one does not clear the other, so both can
    // be non-null at once.
    this.page = page
  }
  
  /**
   * The qualified name of the microflow that determines the
   * home page.
   */
  def getMicroflow : String = {
    return microflow
  }
  
  /**
   * The qualified name of the microflow that determines the
   * home page.
   */
  def setMicroflow(microflow : String) : Unit = {
    this.microflow = microflow
  }
  /**
   * These return what the getters return; RoleHomePage inherits them unchanged.
   */
  def readPage : String = {
    return this.getPage
  }
  def readMicroflow : String = {
    return this.getMicroflow
  }
}
