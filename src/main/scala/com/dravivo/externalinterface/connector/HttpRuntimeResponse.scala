package com.dravivo.externalinterface.connector

import java.io.{ByteArrayOutputStream, OutputStream, OutputStreamWriter, PrintWriter, Writer}

import com.dravivo.m2ee.api.IMxRuntimeResponse
import com.sun.net.httpserver.HttpExchange

/** An HTTP response that the handler fills; it is sent when the handler returns. */
class HttpRuntimeResponse(exchange: HttpExchange) extends IMxRuntimeResponse {
  private var status = 200
  private var contentType: String = _
  private var encoding: String = _
  private var body = new ByteArrayOutputStream()
  private var writer: PrintWriter = _

  override def setStatus(status: Int): Unit = this.status = status

  override def setContentType(contentType: String): Unit = this.contentType = contentType

  override def setCharacterEncoding(encoding: String): Unit = this.encoding = encoding

  override def addHeader(name: String, value: String): Unit = exchange.getResponseHeaders.add(name, value)

  /** A cookie for the whole site that lasts as long as the browser session. */
  override def addCookie(name: String, value: String, httpOnly: Boolean): Unit = addCookie(name, value, "/", null, -1, httpOnly)

  /** A cookie; an empty domain leaves the domain out, a negative maxAge makes it last for the browser session. */
  override def addCookie(name: String, value: String, path: String, domain: String, maxAge: Int, httpOnly: Boolean): Unit =
    addHeader("Set-Cookie", name + "=" + value +
      Option(path).filter(_.nonEmpty).map("; Path=" + _).getOrElse("") +
      Option(domain).filter(_.nonEmpty).map("; Domain=" + _).getOrElse("") +
      (if (maxAge >= 0) "; Max-Age=" + maxAge else "") +
      (if (httpOnly) "; HttpOnly" else ""))

  override def getWriter: Writer = {
    if (writer == null) {
      if (encoding == null) encoding = "UTF-8"
      writer = new PrintWriter(new OutputStreamWriter(body, encoding))
    }
    writer
  }

  override def getOutputStream: OutputStream = body

  /** Drops what the handler wrote and answers with the status alone. */
  private[connector] def fail(status: Int): Unit = {
    body = new ByteArrayOutputStream()
    writer = null
    contentType = null
    this.status = status
  }

  private[connector] def send(): Unit = {
    if (writer != null) writer.flush()
    if (contentType != null) exchange.getResponseHeaders.set("Content-Type",
      if (encoding == null || contentType.toLowerCase.contains("charset")) contentType else contentType + "; charset=" + encoding)
    val bytes = body.toByteArray
    exchange.sendResponseHeaders(status, if (bytes.isEmpty) -1 else bytes.length)
    if (bytes.nonEmpty) exchange.getResponseBody.write(bytes)
  }
}
