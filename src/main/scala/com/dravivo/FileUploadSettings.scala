/*
 * Named widget that holds upload options as model properties: the allowed extensions as one
 * string, an upload type, a maximum file size and a show-in-browser flag. Each has get/set and
 * read* accessors.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelProperty, ModelElement}

class FileUploadSettings(element: ModelElement) extends NamedWidget(element) {
  @ModelProperty(name = "AllowedExtensions")
  private var allowedExtensions: String = _
  /**
   * The field name needs backticks because type is a reserved word in Scala; the accessors use
   * getType and setType instead.
   */
  @ModelProperty(name = "Type")
  private var `type`: UploadType = _
  /**
   * Defaults to 0 until set; the setter accepts any Int.
   */
  @ModelProperty(name = "MaxFileSize")
  private var maxFileSize: Int = _
  @ModelProperty(name = "ShowFileInBrowser")
  private var showFileInBrowser: Boolean = _

  def getAllowedExtensions: String = allowedExtensions

  def setAllowedExtensions(allowedExtensions: String): Unit = this.allowedExtensions = allowedExtensions

  def getType: UploadType = `type`

  def setType(`type`: UploadType): Unit = this.`type` = `type`

  def getMaxFileSize: Int = maxFileSize

  def setMaxFileSize(maxFileSize: Int): Unit = this.maxFileSize = maxFileSize

  def isShowFileInBrowser: Boolean = showFileInBrowser

  def setShowFileInBrowser(showFileInBrowser: Boolean): Unit = this.showFileInBrowser = showFileInBrowser

  def readAllowedExtensions: String = getAllowedExtensions

  def readType: UploadType = getType

  def readMaxFileSize: Int = getMaxFileSize

  def readShowFileInBrowser: Boolean = isShowFileInBrowser

}
