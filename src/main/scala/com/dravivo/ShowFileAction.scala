/*
 * Microflow action that records which file document variable to show and whether to show it in the
 * browser, each mapped to a model property.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelProperty

/**
 * Show file action for microflows
 */
class ShowFileAction(element : com.dravivo.modelstorage.ModelElement) extends com.dravivo.model.microflows.ModelMicroflowAction(element) {
  
  @ModelProperty(name = "FileDocumentVariableName")
  private var fileDocumentVariableName : String = null
  /**
   * Defaults to false, so a new action has the flag off until set.
   */
  @ModelProperty(name = "ShowFileInBrowser")
  private var showFileInBrowser : Boolean = false
  
  def getFileDocumentVariableName : String = {
    return fileDocumentVariableName
  }
  
  def setFileDocumentVariableName(fileDocumentVariableName : String) : Unit = {
    this.fileDocumentVariableName = fileDocumentVariableName
  }
  
  def isShowFileInBrowser : Boolean = {
    return showFileInBrowser
  }
  
  def setShowFileInBrowser(showFileInBrowser : Boolean) : Unit = {
    this.showFileInBrowser = showFileInBrowser
  }
  /**
   * The read methods delegate to the getters and add no checks.
   */
  def readFileDocumentVariableName : String = {
    return this.getFileDocumentVariableName
  }
  def readShowFileInBrowser : Boolean = {
    return this.isShowFileInBrowser
  }
}
