/*
 * Fixed names of the headers, request parameters and values the file endpoint reads and writes.
 */
package com.dravivo

/** Headers and request parameters of the file endpoint ("file"). */
object FileDocumentRequestConstants {
  val contentLengthHeader = "Content-Length"
  val contentDispositionHeader = "Content-Disposition"
  val maxFileSizeParameter = "maxFileSize"
  val widthParameter = "width"
  val heightParameter = "height"
  val fileIdParameter = "fileID"
  /**
   * The action type is passed in the parameter named "target".
   */
  val actionTypeParameter = "target"
  val thumbnailParameter = "thumb"
  val inlineActionType = "inline"
  val brokenImageUrl = "img/broken.png"
}
