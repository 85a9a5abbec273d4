package com.dravivo.externalinterface.connector

import java.io.InputStream
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

import com.dravivo.m2ee.api.{IAppContainer, IMxRuntimeRequest}
import com.sun.net.httpserver.HttpExchange
import org.apache.commons.fileupload.disk.DiskFileItemFactory
import org.apache.commons.fileupload.{FileItem, FileUpload, UploadContext}

import scala.collection.JavaConverters._

/**
 * An HTTP request as the handlers read it. Parameters come from the query and from a form body
 * (url-encoded, or the fields of a multipart/form-data body, whose first file is the upload); a
 * body is read for them only when a parameter or the upload is asked for.
 */
class HttpRuntimeRequest(exchange: HttpExchange, container: IAppContainer) extends IMxRuntimeRequest {
  private val contentType = Option(exchange.getRequestHeaders.getFirst("Content-Type")).getOrElse("")
  private var uploaded: Seq[FileItem] = Seq.empty

  private lazy val parts: Seq[FileItem] =
    if (!contentType.toLowerCase.startsWith("multipart/form-data")) Seq.empty
    else {
      uploaded = new FileUpload(new DiskFileItemFactory()).parseRequest(new UploadContext {
        override def contentLength(): Long = getContentLength
        override def getContentLength: Int = Option(getHeader("Content-Length")).map(_.toInt).getOrElse(-1)
        override def getCharacterEncoding: String = StandardCharsets.UTF_8.name
        override def getContentType: String = contentType
        override def getInputStream: InputStream = exchange.getRequestBody
      }).asScala
      uploaded
    }

  private lazy val parameters: Map[String, String] = {
    val form =
      if (contentType.toLowerCase.startsWith("application/x-www-form-urlencoded"))
        decode(new String(exchange.getRequestBody.readAllBytes(), StandardCharsets.UTF_8))
      else parts.filter(_.isFormField).map(p => p.getFieldName -> p.getString(StandardCharsets.UTF_8.name))
    (decode(exchange.getRequestURI.getRawQuery) ++ form).reverse.toMap
  }

  private def decode(query: String): Seq[(String, String)] =
    Option(query).toSeq.flatMap(_.split('&')).filter(_.nonEmpty).map { pair =>
      val (name, value) = pair.span(_ != '=')
      URLDecoder.decode(name, "UTF-8") -> URLDecoder.decode(value.drop(1), "UTF-8")
    }

  private def file: Option[FileItem] = parts.find(!_.isFormField)

  override def getHeader(name: String): String = exchange.getRequestHeaders.getFirst(name)

  /** The first value of the parameter; null when the request has none. */
  override def getParameter(name: String): String = parameters.get(name).orNull

  override def getInputStream: InputStream = exchange.getRequestBody

  override def getRemoteAddr: String = exchange.getRemoteAddress.getAddress.getHostAddress

  override def isFileUpload: Boolean = file.isDefined

  override def getFileItemName: String = file.map(_.getName).orNull

  override def getFileItemStream: InputStream = file.map(_.getInputStream).orNull

  override def getContext: IAppContainer = container

  /** Removes the temporary files of the upload. */
  def close(): Unit = uploaded.foreach(_.delete())
}
