/*
 * Describes a file upload widget through four annotated properties, each with a getter, a setter
 * and an alias getter. They are the allowed extensions as one string, an upload type, a maximum
 * file size and a flag for showing the file in the browser.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class FileInputWidget(uuid: UUID, element: ModelElement) extends Widget(uuid, element) {
  def this(element: ModelElement) = this(null, element)

  /**
   * Held as one unparsed string; nothing here splits it or checks it.
   */
  @ModelProperty(name = "AllowedExtensions")
  private var allowedExtensions: String = _

  /**
   * Backticks let the Scala keyword type serve as the field and parameter name, and the accessors
   * are getType and setType.
   */
  @ModelProperty(name = "Type")
  private var `type`: UploadType = _

  /**
   * An Int that starts at 0; no unit or limit is enforced here.
   */
  @ModelProperty(name = "MaxFileSize")
  private var maxFileSize: Int = _

  @ModelProperty(name = "ShowFileInBrowser")
  private var showFileInBrowser: Boolean = _

  def getAllowedExtensions: String =
    allowedExtensions

  def setAllowedExtensions(allowedExtensions: String): Unit = {
    this.allowedExtensions = allowedExtensions
  }

  def getType: UploadType =
    `type`

  def setType(`type`: UploadType):Unit = {
    this.`type` = `type`
  }

  def getMaxFileSize: Int =
    maxFileSize

  def setMaxFileSize(maxFileSize: Int): Unit = {
    this.maxFileSize = maxFileSize
  }

  def isShowFileInBrowser: Boolean =
    showFileInBrowser

  def setShowFileInBrowser(showFileInBrowser: Boolean): Unit = {
    this.showFileInBrowser = showFileInBrowser
  }

  // Aliases of the accessors above

  def getAllowedExtensionsAlias = getAllowedExtensions
  def getTypeAlias = getType
  def getMaxFileSizeAlias = getMaxFileSize
  def isShowFileInBrowserAlias = isShowFileInBrowser
}
