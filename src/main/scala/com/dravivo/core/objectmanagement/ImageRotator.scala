/*
 * Rewrites an image file so its pixels match the EXIF orientation tag. rotate reads the
 * orientation and JPEG width and height from the file, and returns the input and leaves the file
 * alone when no information is read or the orientation is 1. Otherwise it builds an affine
 * transform for the tag, applies it, and flattens the result onto a white RGB image. It then
 * overwrites the file with that image as JPEG and returns it.
 */
package com.dravivo.core.objectmanagement

import java.awt.Color
import java.awt.image.{AffineTransformOp, BufferedImage}
import java.io._
import java.security.{AccessController, PrivilegedExceptionAction}
import java.awt.geom.AffineTransform
import java.awt.RenderingHints

import com.drew.imaging._
import com.drew.metadata.MetadataException
import com.drew.metadata.exif.ExifIFD0Directory
import com.drew.metadata.jpeg.JpegDirectory
import com.dravivo.ActionLogs.imageRotation
import com.dravivo.core.component.ICore
import javax.imageio.ImageIO

object ImageRotator {

  private[this] case class ImageInformation(orientation: Int, width: Int, height: Int)

  def rotate(core: ICore, image: BufferedImage, file: File): BufferedImage = {
    val information = readImageInformation(core, file)
    if (information == null || information.orientation == 1) {
      return image
    }

    val exifTransformation = getExifTransformation(core, information)
    // Bicubic filtering is used; for gray input the destination keeps the source colour model,
    // otherwise null lets the op choose one.
    val op = new AffineTransformOp(exifTransformation, AffineTransformOp.TYPE_BICUBIC)

    // create a compatible destination image with white background
    val image2 = op.createCompatibleDestImage(image,
      if (image.getType == BufferedImage.TYPE_BYTE_GRAY)
        image.getColorModel else null)
    val d = image2.createGraphics
    d.setBackground(Color.WHITE)
    // Clearing to white first gives any area the transform leaves uncovered a white fill.
    d.clearRect(0, 0, image2.getWidth, image2.getHeight)
    d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
      RenderingHints.VALUE_INTERPOLATION_BILINEAR)

    // apply transformation
    val image3 = op.filter(image, image2)

    // push over the rotated image
    val stream = AccessController.doPrivileged(openFileOutputStream(file))

    // The file is overwritten in place; closing the buffered wrapper in the finally also closes
    // the file stream, even if writing fails.
    val stream1 = new BufferedOutputStream(stream)

    // Redraw onto an RGB image on a white background and write it out as JPG.
    val image4 = new BufferedImage(image2.getWidth, image2.getHeight, BufferedImage.TYPE_INT_RGB)
    // JPEG output has no alpha channel, so the result is redrawn onto an opaque RGB image filled
    // white.
    val d1 = image4.createGraphics
    d1.setColor(Color.white)
    d1.fillRect(0, 0, image2.getWidth, image2.getHeight)
    d1.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
      RenderingHints.VALUE_INTERPOLATION_BILINEAR)
    d1.drawImage(image3, 0, 0, image2.getWidth, image2.getHeight, null)

    try {
      ImageIO.write(image4, "jpg", stream1)
    } finally {
      stream1.close()
    }

    image4
  }

  private[this] def openFileOutputStream(file: File): PrivilegedExceptionAction[FileOutputStream] =
    new PrivilegedExceptionAction[FileOutputStream]() {
      @throws[FileNotFoundException]
      def run: FileOutputStream = new FileOutputStream(file)
    }

  /**
   * Returns null only when the metadata reader throws ImageProcessingException or yields null; a
   * missing orientation tag falls back to 1, and an unreadable one falls back to 1 with a warning.
   */
  private[this] def readImageInformation(core: ICore, file: File): ImageInformation = {
    val metadata = try {
      ImageMetadataReader.readMetadata(file)
    } catch {
      case e: ImageProcessingException =>
        return null
    }
    if (metadata == null) {
      return null
    }

    val directory = metadata.getDirectory(classOf[ExifIFD0Directory])
    val directory1 = metadata.getDirectory(classOf[JpegDirectory])
    val orientation = try {
      if (directory != null && directory.containsTag(ExifIFD0Directory.TAG_ORIENTATION))
        directory.getInt(ExifIFD0Directory.TAG_ORIENTATION) else 1
    } catch {
      case e: MetadataException => {
        core.getLogger(imageRotation).warn("Could not get orientation", e)
        1
      }
    }

    ImageInformation(orientation,
      directory1.getImageWidth,
      directory1.getImageHeight)
  }

  /**
   * Java concatenation applies the last call first to each point: for 6, rotating by PI/2 maps (x,
   * y) to (-y, x), then translating by the height h gives (h - y, x), so for a 4000x3000 image the
   * new x runs between 0 and 3000.
   */
  private[this] def getExifTransformation(core: ICore, information: ImageInformation)= {

    val transform = new AffineTransform

    information.orientation match {
      case 1 => // no tranformation needed

      case 2 => // Flip X
        transform.scale(-1.0, 1.0)
        transform.translate(-information.width, 0)

      case 3 => // PI rotation

        transform.translate(information.width, information.height)
        transform.rotate(Math.PI)

      case 4 => // Flip Y
        transform.scale(1.0, -1.0)
        transform.translate(0, -information.height)

      case 5 => // - PI/2 and Flip X
        transform.rotate(-Math.PI / 2)
        transform.scale(-1.0, 1.0)

      case 6 => // PI/2 rotation
        transform.translate(information.height, 0)
        transform.rotate(Math.PI / 2)

      case 7 => // 3PI/2 rotation and Flip X
        transform.scale(-1.0, 1.0)
        transform.translate(-information.height, 0)
        transform.translate(0, information.width)
        transform.rotate(3 * Math.PI / 2)

      case 8 => // 3PI/2 rotation
        transform.translate(0, information.width)
        transform.rotate(3 * Math.PI / 2);

      // Unknown values keep the identity transform, so rotate still redraws and rewrites the file
      // with unchanged geometry.
      case orientation: Int => // Unknown
        core.getLogger(imageRotation).warn("Found unknown orientation '%s'".format(orientation))
    }
    transform
  }

}
