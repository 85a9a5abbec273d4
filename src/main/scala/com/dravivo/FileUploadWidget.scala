/*
 * Named widget that records upload limits: allowed extensions and thumbnail size as raw strings,
 * and a maximum file size as an Int. The setters store values exactly as given, with no parsing or
 * range check.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class FileUploadWidget(element: ModelElement) extends NamedWidget(element) {

  @ModelProperty(name = "AllowedExtensions")
  private var allowedExtensions: String = _

  @ModelProperty(name = "ThumbnailSize")
  private var thumbnailSize: String = _

  /**
   * Starts at 0 from the default initialiser, and setMaxFileSize accepts any Int, negatives
   * included.
   */
  @ModelProperty(name = "MaxFileSize")
  private var maxFileSize: Int = _

  def getAllowedExtensions: String = allowedExtensions

  def setAllowedExtensions(allowedExtensions: String): Unit = this.allowedExtensions = allowedExtensions

  def getThumbnailSize: String = thumbnailSize

  def setThumbnailSize(thumbnailSize: String): Unit = this.thumbnailSize = thumbnailSize

  def getMaxFileSize: Int = maxFileSize

  def setMaxFileSize(maxFileSize: Int): Unit = this.maxFileSize = maxFileSize

  def readAllowedExtensions: String = getAllowedExtensions

  def readThumbnailSize: String = getThumbnailSize

  def readMaxFileSize: Int = getMaxFileSize

}
