/*
 * Keeps each file document's contents in one file in the uploaded-files directory, named by the
 * long form of the object's id, and keeps an image's thumbnail beside it as "<id>.thumb". Storing
 * copies the stream to that file and sets the object's Name and HasContents values. For an image
 * it then checks that the bytes decode and writes a scaled JPEG thumbnail. Only after those steps
 * is the object committed through the core. The readers open the stored file and throw a
 * CoreException when it is missing, and deleting removes both files.
 */
package com.dravivo.core.objectmanagement

import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io._
import java.nio.file.{Files, StandardCopyOption}
import javax.imageio.ImageIO

import com.dravivo.core.CoreException
import com.dravivo.core.component.LocalComponent
import com.dravivo.core.objectmanagement.member.InvalidImageException
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoObject}

/**
 * Stores and reads the contents of file documents as files under the configured path, named after
 * the object's id. An image also gets a thumbnail; an uploaded JPEG is first turned upright after its
 * EXIF orientation. Storing contents commits the file document.
 */
class FileProcessor(component: LocalComponent) {
  /**
   * Looked up and created on every call, so the directory exists before any file under it is
   * written or read.
   */
  private def directory: File = {
    val dir = new File(component.configuration.getUploadedFilesPath)
    dir.mkdirs()
    dir
  }

  private def file(fileDocument: IDravivoObject): File = new File(directory, fileDocument.getId.toLong.toString)

  private def thumbnail(image: IDravivoObject): File = new File(directory, image.getId.toLong + ".thumb")

  /**
   * write closes the content stream whether the copy succeeds or fails, and the commit runs only
   * after the file and both values are set.
   */
  def storeFileDocumentContent(context: IContext, fileDocument: IDravivoObject, fileName: String, content: InputStream): Unit = {
    write(fileDocument, fileName, content)
    commit(context, fileDocument)
  }

  def storeImageDocumentContent(context: IContext, image: IDravivoObject, content: InputStream, thumbnailWidth: Int, thumbnailHeight: Int): Unit = {
    // No file name is passed, so an image keeps its Name; that Name, or else the stored file's
    // name (the id), labels the error when the bytes do not decode.
    val stored = write(image, null, content)
    val name = Option(image.getValue[String](context, "Name")).getOrElse(stored.getName)
    var picture = ImageIO.read(stored)
    // ImageIO.read returns null when no installed reader knows the format, and the stored file is
    // removed then so no undecodable contents stay on disk.
    if (picture == null) {
      stored.delete()
      throw new InvalidImageException(name)
    }
    // The thumbnail is made from the turned picture, so it shows the image upright.
    if (isJpeg(stored)) picture = ImageRotator.rotate(component.core, picture, stored)
    writeThumbnail(picture, thumbnail(image), thumbnailWidth, thumbnailHeight)
    commit(context, image)
  }

  private def write(fileDocument: IDravivoObject, fileName: String, content: InputStream): File = {
    val target = file(fileDocument)
    // REPLACE_EXISTING lets new contents overwrite an earlier upload of the same object, and the
    // finally closes the caller's stream even when the copy throws.
    try Files.copy(content, target.toPath, StandardCopyOption.REPLACE_EXISTING) finally content.close()
    if (fileName != null) fileDocument.setValue(null, "Name", fileName)
    fileDocument.setValue(null, "HasContents", java.lang.Boolean.TRUE)
    target
  }

  private def commit(context: IContext, fileDocument: IDravivoObject): Unit = component.core.commit(context, fileDocument)

  /**
   * 0xFF 0xD8 is the JPEG start-of-image marker; a file shorter than two bytes reads -1 and counts
   * as not JPEG.
   */
  private def isJpeg(file: File): Boolean = {
    val in = new FileInputStream(file)
    try in.read() == 0xFF && in.read() == 0xD8 finally in.close()
  }

  private def writeThumbnail(picture: BufferedImage, target: File, maxWidth: Int, maxHeight: Int): Unit = {
    // Example: an 800x600 picture with limits 200x200 gives min(0.25, 0.333) = 0.25, so the
    // thumbnail is 200x150. The 1.0 cap means a smaller picture is never enlarged, and max(1, ...)
    // keeps a very thin image at least one pixel wide.
    val scale = math.min(1.0, math.min(maxWidth.toDouble / picture.getWidth, maxHeight.toDouble / picture.getHeight))
    val width = math.max(1, (picture.getWidth * scale).round.toInt)
    val height = math.max(1, (picture.getHeight * scale).round.toInt)
    // TYPE_INT_RGB has no alpha, and JPEG stores none, so the white fill is what shows where the
    // source is transparent.
    val small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    val graphics = small.createGraphics()
    graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
    graphics.setColor(java.awt.Color.WHITE)
    graphics.fillRect(0, 0, width, height)
    graphics.drawImage(picture, 0, 0, width, height, null)
    graphics.dispose()
    ImageIO.write(small, "jpg", target)
  }

  private def existing(f: File, fileDocument: IDravivoObject): File =
    if (f.isFile) f else throw new CoreException("The contents of " + fileDocument + " are not stored.")

  def getFileDocumentContent(context: IContext, fileDocument: IDravivoObject): InputStream =
    new BufferedInputStream(new FileInputStream(existing(file(fileDocument), fileDocument)))

  def getImage(context: IContext, image: IDravivoObject, thumb: Boolean): InputStream =
    new BufferedInputStream(new FileInputStream(existing(if (thumb) thumbnail(image) else file(image), image)))

  /**
   * File.length gives 0 for a missing file, so these lengths do not fail the way the readers do.
   */
  def getFileDocumentFileLength(context: IContext, fileDocument: IDravivoObject): Long = file(fileDocument).length

  def getImageFileLength(context: IContext, image: IDravivoObject, thumb: Boolean): Long =
    (if (thumb) thumbnail(image) else file(image)).length

  /**
   * File.delete returns false rather than throwing when a file is missing, so a document without a
   * thumbnail is deleted without error.
   */
  def deleteFile(context: IContext, fileDocument: IDravivoObject): Unit = {
    file(fileDocument).delete()
    thumbnail(fileDocument).delete()
  }
}
