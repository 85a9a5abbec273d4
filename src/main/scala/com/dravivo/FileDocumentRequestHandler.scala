/*
 * Handles HTTP uploads and downloads of file document objects for requests that carry a session.
 * processRequest answers 401 when no session is found; otherwise it creates a context and sends
 * file-upload requests to handleUpload and all other requests to handleDownload. Both paths find
 * the target object through resolveFileDocument, which uses a guid parameter or a file id. Upload
 * results and download failures are written as JSON inside a textarea of an HTML page, with status
 * 560 on failure. Successful downloads stream the raw bytes with disposition, length and expiry
 * headers.
 */
package com.dravivo

import java.io.{IOException, InputStream}
import java.net.URLEncoder
import java.util.Date

import _root_.nl.bitwalker.useragentutils.{Browser, UserAgent}
import com.dravivo.core.component.{ICore, LocalComponent}
import com.dravivo.core.objectmanagement.DataValidationInfo
import com.dravivo.core.objectmanagement.member.InvalidImageException
import com.dravivo.externalinterface.connector.RequestHandler
import com.dravivo.m2ee.api.{IAppContainer, IMxRuntimeRequest, IMxRuntimeResponse}
import com.dravivo.modelstorage.ProjectModelStore
import com.dravivo.systemwideinterfaces.core.UserException.ExceptionCategory
import com.dravivo.systemwideinterfaces.core._
import com.dravivo.util.Exceptions
import com.dravivo.webui.WebUIException
import org.apache.commons.io.{FilenameUtils, IOUtils}
import org.apache.commons.lang3.{StringEscapeUtils, StringUtils}
import org.codehaus.jackson.{JsonFactory, JsonGenerator}

import scala.collection.JavaConverters._

/**
 * The project model store and core are read from the given component once, at construction; object
 * lookup, storage and deletion go through them, and through the component's object cache and file
 * processor.
 */
class FileDocumentRequestHandler(localComponent: LocalComponent) extends RequestHandler(localComponent: LocalComponent) {

  private val projectModelStore: ProjectModelStore = localComponent.projectStore

  private val core: ICore = localComponent.core

  def getProjectModelStore: ProjectModelStore = {
    projectModelStore
  }

  def getCore: ICore = {
    core
  }

  /**
   * The third argument is not used. A null session ends the request with status 401 and no body
   * written.
   */
  override def processRequest(request: IMxRuntimeRequest, response: IMxRuntimeResponse, s: String): Unit = {
    val session: ISession = this.getSessionFromRequest(request, request.isFileUpload)
    if (session == null) {
      response.setStatus(401)
    } else {
      this.dispatchRequest(request, response, session);
    }
  }

  /**
   * A fresh context is created from the session for each request and passed down, so every lookup,
   * store and delete below runs within that session.
   */
  private def dispatchRequest(request: IMxRuntimeRequest, response: IMxRuntimeResponse, session: ISession) {
    val context: IContext = session.createContext
    if (request.isFileUpload) {
      handleUpload(request, response, context)
    } else {
      handleDownload(request, response, context)
    }
  }

  /**
   * The page always has the same shape: markup, then one JSON object in a textarea, then closing
   * tags. On success the object is empty, {}. On failure it holds the fields written by
   * writeErrorJson, and the status is 560.
   */
  private def handleUpload(request: IMxRuntimeRequest, response: IMxRuntimeResponse, context: IContext) {
    response.setContentType("text/html")
    response.setCharacterEncoding("UTF-8")
    val writer = response.getWriter
    writer.write("<html>")
    // When an upload domain is configured, a script sets document.domain to it, so a page on that
    // domain can read this frame's content.
    val iFrameUploadDomain = getCore.getConfiguration.getIFrameUploadDomain
    if (StringUtils.isNotEmpty(iFrameUploadDomain)) {
      writer.write("<script>document.domain='" + iFrameUploadDomain + "';</script>")
    }
    writer.write("<body>")
    writer.write("<textarea>")
    val factory: JsonFactory = new JsonFactory
    // The generator writes to the same writer as the markup, with JsonEscapes applied. It is
    // flushed before the closing tags are written, so its buffered output lands inside the
    // textarea.
    val generator: JsonGenerator = factory.createJsonGenerator(response.getWriter)
    generator.setCharacterEscapes(new JsonEscapes)
    generator.writeStartObject

    try {
      storeUploadedFile(request, context)
    } catch {
      case e: Exception => {
        // Image errors are looked for in e first, then user exceptions. Any other failure is
        // logged with the user info, and its message is reported with an "Uploading file failed: "
        // prefix.
        response.setStatus(560)
        val invalidImageException: InvalidImageException = Exceptions.findException(e, classOf[InvalidImageException])
        if (invalidImageException == null) {
          val userException: UserException = Exceptions.findException(e, classOf[UserException])
          if (userException == null) {
            val message: String = "Uploading file failed: " + e.getMessage
            logger.error(message + " " + buildUserInfo(context), e)
            writeErrorJson(message, generator)
          } else if (userException.getCategory == ExceptionCategory.DataValidation) {
            // The validation feedback is added to the context and also flattened into one line per
            // field. For example, an error map {Size -> "too big"} gives the description "Size:
            // too big\n".
            val errorMessage = new StringBuilder
            val feedback: DataValidationInfo = userException.getDataValidationFeedback
            context.addDataValidation(feedback)
            for ((fieldName, fieldMessage) <- feedback.errorFields.asScala) {
              errorMessage.append(fieldName).append(": ").append(fieldMessage).append("\n")
            }
            writeErrorJson(errorMessage.toString, generator)
          }
          else {
            writeErrorJson(userException.getMessage, generator)
          }
        } else {
          // The invalid-image text is a localized system text; its first format argument is null
          // and its second is the file name.
          val format: String = getProjectModelStore.getSystemTextKeyMapping.get("dravivo.platform.invalid_image_format")
          writeErrorJson(getCore.getInternationalizedString(context,
            format,
            Array[AnyRef](null, invalidImageException.fileName
            ): _*), generator)
        }
      }
    }

    // These lines run after success and after any handled failure alike. The writer is closed at
    // the end, so nothing more can be written to the response.
    generator.writeEndObject()
    generator.flush()
    writer.write("</textarea>")
    writer.write("</body>")
    writer.write("</html>")
    writer.close()
  }

  /**
   * All checks run before anything is stored: a file name, a Content-Length header and, if the
   * parameter is given, the size limit. For example, 3,145,728 bytes is 3.0 MB, which passes a
   * limit of 3 but fails a limit of 2. Non-numeric header or parameter text makes toLong throw,
   * and handleUpload reports that like any other failure.
   */
  private def storeUploadedFile(request: IMxRuntimeRequest, context: IContext) {
    val fileName: String = request.getFileItemName

    if (StringUtils.isEmpty(fileName)) {
      throw new IllegalArgumentException("Uploaded file does not have a file name.")
    }

    val contentLength: String = request.getHeader(FileDocumentRequestConstants.contentLengthHeader)
    if (StringUtils.isEmpty(contentLength)) {
      throw new WebUIException("Content-Length header should not be null or empty")
    }

    val maximumFileSizeMB: String = request.getParameter(FileDocumentRequestConstants.maxFileSizeParameter)

    if (StringUtils.isNotEmpty(maximumFileSizeMB)) {
      val contentLengthBytes: Long = contentLength.toLong
      val maximumFileSizeMBLong: Long = maximumFileSizeMB.toLong
      val contentLengthMB: Double = contentLengthBytes.toDouble / (1024.0 * 1024.0)
      if (contentLengthMB > maximumFileSizeMBLong.toDouble) {
        throw new WebUIException("Size of uploaded file '" + fileName + "' (" + contentLengthMB + " MB) exceeds maximum file size (" + maximumFileSizeMBLong + " MB), upload aborted.")
      }
    }

    // FilenameUtils.getName strips any directory part sent by the client, so both "C:\docs\a.png"
    // and "dir/a.png" become "a.png".
    val uploadedFileName: String = FilenameUtils.getName(fileName)
    logger.debug("Incoming File request: " + uploadedFileName)
    val inputStream: InputStream = request.getFileItemStream
    val fileDocument: IDravivoObject = resolveFileDocument(request, context)
    // The name is set on the resolved object before its content is stored.
    fileDocument.getMember(context, "Name").setValue(context, uploadedFileName, false)
    // a System.Image is stored as an image with the requested width and height (120 by default)
    if (getCore.isSubClassOf("System.Image", fileDocument.getType)) {
      // The literal string "NaN" counts as absent, as does null. Any other non-integer text makes
      // toInt throw NumberFormatException.
      var width: String = request.getParameter(FileDocumentRequestConstants.widthParameter)
      var height: String = request.getParameter(FileDocumentRequestConstants.heightParameter)
      if (width == null || "NaN".equals(width)) {
        width = "120"
      }
      if (height == null || "NaN".equals(height)) {
        height = "120"
      }
      getCore.storeImageDocumentContent(context, fileDocument, inputStream, width.toInt, height.toInt)
    } else {
      getCore.storeFileDocumentContent(context, fileDocument, inputStream)
    }
  }

  /**
   * A guid takes precedence over a file id. The result is never null, because every lookup failure
   * throws a WebUIException.
   */
  private def resolveFileDocument(request: IMxRuntimeRequest, context: IContext): IDravivoObject = {
    val fileDocumentGUID: String = request.getParameter("guid")
    var fileDocument: IDravivoObject = null
    if (fileDocumentGUID == null) {
      val fileDocumentId: String = request.getParameter(FileDocumentRequestConstants.fileIdParameter)

      if (fileDocumentId == null) {
        throw new WebUIException("File id or guid parameter should not be null")
      }

      // Only cached identifiers of type FileDocument or a subclass are fetched, and the first one
      // whose FileID equals the parsed id is used. A non-numeric id throws from toLong only when
      // such a cached candidate is examined; otherwise the id text goes straight into the escaped
      // query.
      val mxObjectCache = localComponent.mxObjectCache
      val sessionId = context.getSession.getId

      // look in the session's object cache first, then fall back to the database
      val cachedDravivoIdentifier = mxObjectCache.getMxIds(sessionId).asScala.filter {
        identifier => getCore.isSubClassOf("System.FileDocument", identifier.getObjectType)
      }.find {
        identifier =>
          val cachedObject = mxObjectCache.fetch(sessionId, identifier)
          fileDocumentId.toLong == cachedObject.getValue(context, "FileID").asInstanceOf[Long]
      }

      cachedDravivoIdentifier match {
        case Some(identifier) => fileDocument = mxObjectCache.fetch(sessionId, identifier)
        case None =>
          val resultMap = getCore.retrieveXPathQueryEscaped(context, "//%s[%s='%s']",
            "System.FileDocument", "FileID", fileDocumentId)

          // Exactly one match is accepted. Zero matches and several matches both throw, so each
          // FileID must be unique.
          resultMap.size() match {
            case 1 => fileDocument = resultMap.get(0)
            case 0 =>
                throw new WebUIException("File document for file id " + fileDocumentId + " could not be retrieved")
            case _ =>
                throw new WebUIException("Multiple file documents found for file id " + fileDocumentId + ". Database is corrupt, please file a support ticket.")
          }
      }
    }
    else {
      // The guid path checks that the object exists and that its type is FileDocument or a
      // subclass. The file id path needs no type check, because both of its lookups are limited to
      // that type.
      fileDocument = getCore.retrieveId(context, getCore.createDravivoIdentifier(fileDocumentGUID))
      if (fileDocument == null) {
        throw new WebUIException("The specified file document could not be retrieved.")
      }
      if (!getCore.isSubClassOf("System.FileDocument", fileDocument.getType)) {
        throw new WebUIException("The provided type '" + fileDocument.getType + "' is not a (subclass of) FileDocument")
      }
    }
    fileDocument
  }

  /**
   * fileName starts empty, so a failure before the name is known still gives a message, such as
   * "The file '' could not be found." Every exception on this path, including one raised while
   * streaming, ends in sendNotFoundPage.
   */
  private def handleDownload(request: IMxRuntimeRequest, response: IMxRuntimeResponse, context: IContext) {
    var fileName: String = ""
    val actionType: String = request.getParameter(FileDocumentRequestConstants.actionTypeParameter)

    try {
      val fileDocument = resolveFileDocument(request, context)
      fileName = getFileName(context, fileDocument)
      sendFile(request, response, context, fileDocument, fileName, actionType)
    } catch {
      case e: Exception => {
        sendNotFoundPage(response, fileName, actionType, e)
      }
    }
  }

  /**
   * The headers are added before the body is obtained and written. A length of zero or less leaves
   * the Content-Length header out. When DeleteAfterDownload is true, the object is deleted with a
   * system context, and only after writing has finished; if writing throws, nothing is deleted.
   */
  private def sendFile(request: IMxRuntimeRequest, response: IMxRuntimeResponse, context: IContext, fileDocument: IDravivoObject, fileName: String, actionType: String) {
    response.addHeader(FileDocumentRequestConstants.contentDispositionHeader, getContentDisposition(fileName, actionType, request.getHeader("User-Agent")))
    val contentLength: Long = getFileLength(request, context, fileDocument)
    if (contentLength > 0) {
      response.addHeader(FileDocumentRequestConstants.contentLengthHeader, String.valueOf(contentLength))
    }
    response.addHeader("Expires", formatDate(new Date(getExpiresTimeStamp(1))))
    val inputStream: InputStream = getFileStream(request, context, fileDocument)
    writeFileContent(request.getContext, response, inputStream, fileName, actionType)
    if (fileDocument.getValue(context, "DeleteAfterDownload").asInstanceOf[Boolean]) {
      getCore.delete(getCore.createSystemContext, fileDocument)
    }
  }

  private def getFileStream(request: IMxRuntimeRequest, context: IContext, fileDocument: IDravivoObject): InputStream = {
    if (getCore.isSubClassOf("System.Image", fileDocument.getType)) {
      // The thumbnail parameter goes through Scala's toBoolean. "true" or "TRUE" sets noCache, an
      // absent parameter gives false, and any other text throws IllegalArgumentException.
      val doResize: String = request.getParameter(FileDocumentRequestConstants.thumbnailParameter)
      val noCache: Boolean = doResize != null && doResize.toBoolean
      getCore.getImage(context, fileDocument, noCache)
    } else {
      getCore.getFileDocumentContent(context, fileDocument)
    }
  }

  /**
   * An empty or null Name falls back to the object id in decimal; for example, id 42 gives the
   * name "42".
   */
  private def getFileName(context: IContext, fileDocument: IDravivoObject): String = {
    val fileName: String = fileDocument.getValue(context, "Name").asInstanceOf[String]
    if (StringUtils.isEmpty(fileName)) {
      var objectId : String = fileDocument.getId.toLong.toString
      logger.warn("Downloading file without known filename, presenting ObjectStoreId as name: " + objectId)
      objectId
    } else {
      fileName
    }
  }

  /**
   * Only the non-inline branch logs the exception and sets status 560, matching the upload error
   * format. The inline branch leaves the status as it was and HTML-escapes the message.
   */
  private def sendNotFoundPage(response : IMxRuntimeResponse, fileName : String, actionType : String, e : Exception) {
    val errorMessage = "The file '" + fileName + "' could not be found."
    response.setContentType("text/html")
    response.setCharacterEncoding("UTF-8")
    val writer = response.getWriter
    writer.write("<html>")
    // inline downloads result in the rendering of a 404 html page, other downloads result in the
    // rendering of the message as json
    if (actionType != null && actionType == FileDocumentRequestConstants.inlineActionType) {
      writer.write("<body>")
      writer.write("<head>")
      writer.write("<title>404</title>")
      writer.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">")
      writer.write("<style type=\"text/css\">")
      writer.write("body{font-family: verdana;}")
      writer.write("h1{font-size: 120%;color: #D7690A;}")
      writer.write("p{font-size: 80%;}")
      writer.write("</style>")
      writer.write("</head>")
      writer.write("<h1>File download failed!</h1>")
      writer.write("<p>" + StringEscapeUtils.escapeHtml4(errorMessage) + "</p>")
      writer.write("<image src='" + FileDocumentRequestConstants.brokenImageUrl + "'/>")
      writer.write("</body>")
    }
    else {
      writer.write("<body>")
      writer.write("<textarea>")
      val factory: JsonFactory = new JsonFactory
      val generator: JsonGenerator = factory.createJsonGenerator(response.getWriter)
      generator.setCharacterEscapes(new JsonEscapes)
      generator.writeStartObject
      response.setStatus(560)
      logger.error(errorMessage, e)
      writeErrorJson(errorMessage, generator)
      generator.writeEndObject()
      generator.flush()
      writer.write("</textarea>")
      writer.write("</body>")
    }
    writer.write("</html>")
    writer.close()
  }

  /**
   * User agents containing "chromeframe", and IE7 or IE8, get a plain filename= form; all others
   * get the UTF-8 extended filename*= form. URLEncoder turns spaces into "+", which is then
   * replaced by %20, so "my file.pdf" becomes my%20file.pdf. An inline request yields only
   * "inline; ", with no name.
   */
  private def getContentDisposition(fileName : String, actionType : String, userAgent : String) : String = {
    var isIE : Boolean = false
    if (StringUtils.isNotEmpty(userAgent)) {
      if (userAgent.indexOf("chromeframe") > -1) {
        isIE = true
      } else {
        val browser : Browser = new UserAgent(userAgent).getBrowser
        isIE = browser == Browser.IE7 || browser == Browser.IE8
      }
    }

    val fileNamePhrase = if (isIE) "filename=" else "filename*=UTF-8''"

    if (FileDocumentRequestConstants.inlineActionType == actionType)
      "inline; "
    else
      "attachment; " + fileNamePhrase + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20")
  }

  /**
   * This branches on type and reads the thumbnail parameter exactly as getFileStream does, so the
   * advertised length is that of the stream actually written.
   */
  private def getFileLength(request : IMxRuntimeRequest, context : IContext, fileDocument : IDravivoObject) : Long = {
    if (getCore.isSubClassOf("System.Image", fileDocument.getType)) {
      val doResize: String = request.getParameter(FileDocumentRequestConstants.thumbnailParameter)
      val noCache: Boolean = doResize != null && doResize.toBoolean
      localComponent.fileProcessor.getImageFileLength(context, fileDocument, noCache)
    } else {
      localComponent.fileProcessor.getFileDocumentFileLength(context, fileDocument)
    }
  }

  /**
   * Inline responses use the container's MIME type for the file name, or application/octet-stream
   * when none is known. Attachments always use application/octet-stream.
   */
  private def writeFileContent(container : IAppContainer, response : IMxRuntimeResponse, stream : InputStream, fileName : String, actionType : String) {
    if (FileDocumentRequestConstants.inlineActionType == actionType) {
      var contentType = container.getMimeType(fileName)
      if (contentType == null) {
        logger.debug("Could not get MIME type of " + fileName + ", using 'application/octet-stream'")
        contentType = "application/octet-stream"
        response.setContentType(contentType)
      }
      else
        response.setContentType(contentType)
    }
    else
      response.setContentType("application/octet-stream")

    // The streams are closed in the normal path and closed again quietly in the finally blocks, so
    // they are released even on failure. An IOException is logged as a warning and rethrown, and
    // handleDownload's catch then handles it.
    try {
      val outputStream = response.getOutputStream
      try {
        IOUtils.copy(stream, outputStream)
        stream.close()
        outputStream.close()
      } finally {
        IOUtils.closeQuietly(outputStream)
      }
    }
    catch {
      case e: IOException => {
        logger.warn("Caught IOException while trying to write data to a client connection: " + e.getMessage, e)
        throw e
      }
    }
    finally {
      IOUtils.closeQuietly(stream)
    }
  }

  /**
   * writes the exception as JSON response in case of an upload action or a download action that is not displayed inline.
   */
  private def writeErrorJson(errorMessage: String, generator: JsonGenerator) {
    // The fields are written into an object that the caller has already opened and will close. The
    // result field is always 560, the same as the failure status, for example
    // {"type":"exception","description":"...","result":560}.
    generator.writeFieldName("type")
    generator.writeString("exception")
    generator.writeFieldName("description")
    generator.writeString(errorMessage)
    generator.writeFieldName("result")
    generator.writeNumber(560)
  }
}
