/*
 * Serves JSON client requests: processRequest checks the content type, reads and parses the body
 * and hands the action name to dispatchRequest, which gives login and session-info requests their
 * own session handling and routes every other action through handleSessionAction with the
 * request's session. executeClientAction then looks up a registered ClientAction, builds a
 * per-request IContext and runs the action inside a monitor, writing results, data-validation
 * messages and feedback through one ResponseWriter. The only shared state is the actions map,
 * which the constructor fills and every request reads. Each path returns an HTTP status: 200, 401
 * (no valid session), 402 (license), 460 (session ended by a newer login), 551 (data validation)
 * or 560 (error).
 */
package com.dravivo

import java.util
import java.util.concurrent.ConcurrentHashMap

import com.dravivo.core.actionmanagement.ActionManager
import com.dravivo.core.conf.Configuration
import com.dravivo.core.objectmanagement.SchemeManager
import com.dravivo.core.util.ProfileUtil
import com.dravivo.core.component.ICore
import com.dravivo.core.component.{LocalComponent, MxRuntime}
import com.dravivo.externalinterface.connector.RequestHandler
import com.dravivo.logging.ILogNode
import com.dravivo.m2ee.api.{IMxRuntimeResponse, IMxRuntimeRequest}
import com.dravivo.modelstorage.ComponentModelStore
import com.dravivo.systemwideinterfaces.core.IContext.ExecutionType
import com.dravivo.systemwideinterfaces.core._
import com.dravivo.util._
import com.dravivo.webui.WebUIException
import org.apache.commons.io.IOUtils
import org.json.{JSONArray, JSONException, JSONObject}

import scala.collection.JavaConverters._
import scala.collection.mutable

/**
 * The component supplies the core, action manager, scheme manager, model store and configuration;
 * the host and reportLoader are passed on to the handlers. Handlers are registered in the class
 * body, so the map is complete before any request arrives.
 */
class ClientRequestHandler(mxRuntime: MxRuntime, component: LocalComponent, host: RuntimeHost, reportLoader: ReportDefinitionLoader) extends RequestHandler(component) {

  private val runtime: MxRuntime = mxRuntime

  private val getCore: ICore = component.core

  private val getActionManager: ActionManager = component.actionManager

  private val getSchemeManager: SchemeManager = component.schemeManager

  private val getModelStore: ComponentModelStore = component.store

  protected val getConfiguration: Configuration = component.configuration

  /**
   * Keys are the action names sent under the request's action key; values are prototype handlers
   * that getClientAction copies for each request. A ConcurrentHashMap lets concurrent requests
   * read it while it is shared.
   */
  private val actions: ConcurrentHashMap[String, ClientAction] = new ConcurrentHashMap[String, ClientAction]()

  // The handler is chosen only by the key string; nothing checks that the handler class matches
  // the key's name. Registering the same key twice keeps the later handler.
  registerClientAction(ClientKeys.changeObjectsAction, new ChangeObjectsAction(getCore))
  registerClientAction(ClientKeys.commitObjectAction, new CommitObjectAction(getCore))
  registerClientAction(ClientKeys.createObjectAction, new CreateObjectAction(getCore))
  registerClientAction(ClientKeys.createObjectHandlerAction, new CreateObjectHandler(getCore))
  registerClientAction(ClientKeys.deleteObjectsAction, new DeleteObjectsAction(getCore))
  registerClientAction(ClientKeys.componentDataAction, new ExecuteMicroflowAction(getCore, component, host))
  registerClientAction(ClientKeys.componentStateAction, new ExportGridAction(component, host))
  registerClientAction(ClientKeys.sessionInfoAction, new ClientSessionInfo(component, host))
  registerClientAction(ClientKeys.loginAction, new LoginHandler(getCore, host))
  registerClientAction(ClientKeys.logoutAction, new LogoutHandler(getCore))
  registerClientAction(ClientKeys.backgroundJobAction, new BackgroundJobHandler(getActionManager))
  registerClientAction(ClientKeys.schemeDataAction, new SchemeDataHandler(host, getCore, getSchemeManager))
  registerClientAction(ClientKeys.pathRetrievalAction, new PathRetrievalHandler(getCore))
  registerClientAction(ClientKeys.objectRetrievalAction, new ObjectRetrievalHandler(getCore, host))
  registerClientAction(ClientKeys.retrieveByIdAction, new RetrieveByIdHandler(getCore, host))
  registerClientAction(ClientKeys.aggregateAction, new AggregateHandler(getCore))
  registerClientAction(ClientKeys.aggregateRetrievalAction, new AggregateRetrievalHandler(getCore, host))
  registerClientAction(ClientKeys.rollbackAction, new RollbackHandler(getCore))
  registerClientAction(ClientKeys.fileUploadAction, new ChartReportHandler(reportLoader, host.getLogManager))
  registerClientAction(ClientKeys.fileDownloadAction, new ReportParamsHandler(reportLoader,host.getLogManager))
  registerClientAction(ClientKeys.resourceAction, new ExcelExportHandler(reportLoader,host.getLogManager))
  registerClientAction(ClientKeys.keepAliveAction, new KeepAliveHandler(getConfiguration))

  /**
   * Always reports the CLIENT execution type; its only use is to label MonitoredClientAction.
   */
  private class ClientExecutionContext {
    def getExecutionType: ExecutionType = ExecutionType.CLIENT
  }

  /**
   * The executionId is whatever the X-Mx-ReqToken header of the request yields. The context and
   * action name are exposed for the monitor.
   */
  private class MonitoredClientAction(context: IContext, actionName: String, override val executionId: String, val executionType: IContext.ExecutionType) extends IMonitoredAction[Unit] {
    def monitorContext: IContext = context
    def monitorActionName: String = actionName
  }

  /**
   * Created on first use and shared by all requests; it holds no state, so sharing is harmless.
   */
  private lazy val lazyExecutionContext: ClientExecutionContext = new ClientExecutionContext

  private def getExecutionContext: ClientExecutionContext = lazyExecutionContext

  override def processRequest(request: IMxRuntimeRequest, response: IMxRuntimeResponse, pathForErrorReporting: String): Unit = {

    val contentType: String = request.getHeader("Content-Type")

    // The startsWith check also accepts types with parameters, such as "application/json;
    // charset=UTF-8". A rejected request gets status 401, its body is never read and nothing is
    // written.
    if (contentType == null || !contentType.startsWith("application/json")) {

      logger.warn("Only content type 'application/json' is allowed (found '%s').".format(contentType))
      response.setStatus(401)

    } else {

      val start: Long = System.nanoTime
      response.setContentType("application/json")
      response.setCharacterEncoding("UTF-8")
      val node: ILogNode = host.getLogNode("JSON")
      val debug: Boolean = node.isDebugEnabled
      val out: ResponseWriter = new ResponseWriter(getCore, response.getWriter, debug)
      // The value -1 means no status was decided; when it stays -1, setStatus is skipped and the
      // response keeps its default status.
      var responseCode: Int = -1
      // The raw body is kept as a string because the debug line at the end logs it again.
      val requestString: String = IOUtils.toString(request.getInputStream)
      try {
        val body: JSONObject = new JSONObject(requestString)
        // getString throws JSONException when the action key is missing, so that case ends in the
        // catch below with code 560.
        val action: String = body.getString(ClientKeys.actionKey)
        if (logger.isTraceEnabled) logger.trace("Incoming client request: " + requestString) else if (logger.isDebugEnabled) logger.debug("Incoming client request for action: " + action)
        if (body != null && action != null) responseCode = dispatchRequest(request, response, out, body, action)
      }
      catch {
        // Only JSON errors are caught here, including those thrown from the session-info branch of
        // dispatchRequest. Any other exception leaves processRequest, and no status is set.
        case je: JSONException =>
          val message: String = "Invalid JSON request: " + je.getMessage
          logger.error(message)
          out.writeProperty(null, "type", "exception")
          out.writeProperty(null, "description", message)
          responseCode = 560
          out.writeProperty(null, "result", responseCode)
      }
      if (responseCode != -1) response.setStatus(responseCode)
      val resultString: String = out.getOutputString
      // The debug line is tab-separated: user name ("undefined" when there is no session or user),
      // raw request, result, elapsed time and status.
      if (debug) {
        val session: ISession = getSessionFromRequest(request)
        val user: IUser = if ((session == null)) null else session.getUser
        val name: String = if ((user == null)) "undefined" else user.getName
        // Integer division truncates: 2,700,000 ns gives 2 ms.
        val requestTimeMS: Long = (System.nanoTime - start) / 1000000L
        node.debug(name + "\t" + "REQUEST" + "\t" + requestString + "\t" + "RESULT" + "\t" + resultString + "\t" + "(" + requestTimeMS + "ms)" + "\t" + "RESPONSECODE" + "\t" + responseCode)
      }
    }
  }

  /**
   * Returns the HTTP status for the response; results and errors go into out.
   */
  private def dispatchRequest(request: IMxRuntimeRequest, response: IMxRuntimeResponse, out: ResponseWriter, body: JSONObject, action: String): Int = {

    // Login and session info requests may set up a session; all other actions use the session of the request.

    if (ClientKeys.loginAction == action) {

      logger.info("New login request from [" + describeClient(request) + "]")

      try {

        // The cast holds because loginAction is registered with a LoginHandler in the constructor.
        val loginHandler: LoginHandler = getClientAction(ClientKeys.loginAction, request, out).asInstanceOf[LoginHandler]

        // A missing parameters object makes getJSONObject throw JSONException. The handler below
        // then reports it with code 560.
        val results: java.util.Map[String, AnyRef] = loginHandler.execute(body.getJSONObject(ClientKeys.parametersKey))
        val parameters: Map[String, Any] = results.asScala.toMap
        // A handler signals a non-200 outcome by putting a code under resultKey; without one the
        // result is 200.
        val responseCode: Int = getResultCode(parameters)

        //Add a cookie containing the session id of the currently logged in user
        if (responseCode == 200) {
          // Cookies are set only on success: the session id and the XAS id prefixed with "0.".
          response.addCookie("XASSESSIONID", loginHandler.getContext.getSession.getId.toString, true)
          response.addCookie(ClientKeys.xasCookieKey, "0." + getCore.getXASId, true)
        }

        writeParameters(out, parameters, loginHandler.getContext)
        val loginContext: IContext = loginHandler.getContext
        // After writing the results, pending data validation and feedback from the login context
        // are flushed into the same response.
        if (loginContext != null) flushChangesAndSubmitNonPersistentOnes(loginContext, out)
        responseCode

      } catch {
        // A null context makes handleError take its generic branch, so both cases log the given
        // message and return 560.
        case je: JSONException => handleError(null, out, je, "JSON request for action '" + action + "' could not be parsed")
        case e: Exception => handleError(null, out, e, "An error has occurred while handling the request.")
      }

    } else if (ClientKeys.sessionInfoAction == action) {

      // With no session, a guest session is created when guest login is enabled; otherwise the
      // code becomes 401.
      var session: ISession = getSessionFromRequest(request)
      var responseCode: Int = 200

      if (session == null) {

        if (getCore.getConfiguration.getEnableGuestLogin) { // Guest login
          try {

            session = getCore.initializeGuestSession()

            // Log the login action
            host.getRootLogNode.info("Anonymous user '%s' created (Number of concurrent sessions: %s).".format(
              session.getUser.getName, getCore.getNumberConcurrentSessions))

          } catch {
            // A license failure gives 402; any other failure is logged and gives 401, and session
            // stays null.
            case e: com.dravivo.core.util.license.LicenseRuntimeException => responseCode = 402
            case e: Exception =>
              host.getRootLogNode.error(e)
              responseCode = 401
          }
        } else {

          responseCode = 401
        }
      }

      // With longLiveTheCookie true, the cookie lasts 365*24*60*60 = 31,536,000 seconds on path
      // "/"; otherwise it is a session cookie. A missing parameters object throws JSONException,
      // which processRequest turns into 560.
      if (responseCode == 200) {
        if (body.getJSONObject(ClientKeys.parametersKey).has("longLiveTheCookie")
          && body.getJSONObject(ClientKeys.parametersKey).getBoolean("longLiveTheCookie"))
          response.addCookie("XASSESSIONID", session.getId.toString, "/", "", 365 * 24 * 60 * 60, true)
        else
          response.addCookie("XASSESSIONID", session.getId.toString, true) //session cookie

        response.addCookie(ClientKeys.xasCookieKey, "0." + getCore.getXASId, true)
      }
      // The computed code is put into the parameters object that executeClientAction later passes
      // to the action.
      body.getJSONObject(ClientKeys.parametersKey).put(ClientKeys.statusCodeKey, responseCode)

      handleSessionAction(session, request, response, out, body, action)
    } else {

      val session: ISession = getSessionFromRequest(request, true)
      handleSessionAction(session, request, response, out, body, action)
    }
  }

  /**
   * A session counts as usable when it is non-null and either has an id or is a system session (&&
   * binds before ||). A missing session is reported as 460 when isSessionKilledByNewLogin says a
   * newer login replaced it, otherwise as 401.
   */
  private def handleSessionAction(session: ISession, request: IMxRuntimeRequest, response: IMxRuntimeResponse, out: ResponseWriter, body: JSONObject, action: String): Int = {
    var responseCode: Int = 0

    if (session == null || session.getId == null && !session.isSystemSession) {
      if ((session == null && isSessionKilledByNewLogin(request))) responseCode = 460 else responseCode = 401
    } else {
      responseCode = executeClientAction(session, request, body, out, action)
    }

    // A 401 can come from the checks above or from an action's own resultKey. In both cases the
    // client is told to log in, and a non-null session is logged out.
    if (responseCode == 401) {
      // Invalid session: report it and end the session
      out.writeProperty(null, ClientKeys.resultKey, "Invalid session, please login")

      if (session != null) getCore.logout(session)
    }
    responseCode
  }

  /**
   * Builds a one-line description from the remote address and the User-Agent header; the
   * X-Forwarded-For part is added only when that header is present.
   */
  private def describeClient(request: IMxRuntimeRequest): String = {
    val info: StringBuilder = new StringBuilder("Source-IP: ").append(request.getRemoteAddr)
    if (request.getHeader("X-Forwarded-For") != null) info.append(", X-Forwarded-For: ").append(request.getHeader("X-Forwarded-For"))
    info.append(", User-Agent: ").append(request.getHeader("User-Agent"))
    info.toString
  }

  /**
   * The value under resultKey must be an Integer, or the cast throws ClassCastException.
   */
  private def getResultCode(parameters: Map[String, Any]) = if (parameters.contains(ClientKeys.resultKey)) parameters(ClientKeys.resultKey).asInstanceOf[Int] else 200

  /**
   * Runs one action for a usable session and returns its status: 200, the action's own code, 551
   * for data validation or the code from handleError.
   */
  private def executeClientAction(session: ISession, request: IMxRuntimeRequest, body: JSONObject, out: ResponseWriter, action: String): Int = {

    var responseCode: Int = 200

    // Enter and exit profiling are paired through executionId; the exit call comes after the catch
    // block, with a null context if the failure came before the context was created.
    val executionId = ProfileUtil.logEnterRuntime(request, body, session)

    // Ids the client released are removed from the session's client roots before the action runs.
    releaseClientIds(session, body)

    var context: IContext = null

    try {

      val ca: ClientAction = getClientAction(action, request, out)
      // Without a parameters key, the action's execute receives null.
      val actionParameters: JSONObject = if (body.has(ClientKeys.parametersKey)) {
        val params: JSONObject = body.getJSONObject(ClientKeys.parametersKey)
        if (params == null) throw new WebUIException("Parameters should not be null")
        params
      } else null
      context = createRequestContext(session, request, body)
      // The copy is bound to this request's context before it runs, since the monitor and execute
      // both work on that context.
      ca.assignContext(context)

      // The body below runs inside monitor, which gets the runtime and the monitoring details.
      new MonitoredClientAction(context, ca.getName, request.getHeader("X-Mx-ReqToken"), getExecutionContext.getExecutionType).monitor(runtime,{

        //if keep alive actions are disabled and we are not currently processing a keep alive action
        if (!getConfiguration.isKeepAliveEnabled && action != ClientKeys.keepAliveAction)
          session.keepAlive()

        ProfileUtil.logClientData(context, body)
        try {
          val results: java.util.Map[String, AnyRef] = ca.execute(actionParameters)
          val parameters: Map[String, Any] = results.asScala.toMap
          responseCode = getResultCode(parameters)
          writeParameters(out, parameters, context)
        }
        catch {
          // A data-validation UserException anywhere in the cause chain is recorded on the context
          // and gives 551. Every other exception is rethrown to the outer catch.
          case e: Exception =>
            val ue: UserException = Exceptions.findException(e, classOf[UserException])
            if (ue != null && ue.getCategory == UserException.ExceptionCategory.DataValidation) {
              context.addDataValidation(ue.getDataValidationFeedback)
              responseCode = 551
            }
            else
              throw e
        }
        finally {
          // The finally block flushes even when an exception is rethrown. A 551 from the flush
          // replaces the action's code: an action returning 200 with a validation entry left on
          // the context ends as 551.
          val dvResponseCode: Int = flushChangesAndSubmitNonPersistentOnes(context, out)
          if (dvResponseCode == 551)
            responseCode = dvResponseCode
        }
      })

    }
    catch {
      // UserException is matched first; its message is null here, but handleError uses the
      // exception's own message when a context exists.
      case ce1: UserException => responseCode = handleError(context, out, ce1, null)
      case je: JSONException => responseCode = handleError(context, out, je, "Invalid JSONRequest: " + je.getMessage)
      case e: Exception => responseCode = handleError(context, out, e, "An error has occurred while handling the request.")
    }

    ProfileUtil.logExitRuntime(context, executionId)

    responseCode
  }

  /**
   * Each entry in releaseids must be a string; the cast fails otherwise.
   */
  private def releaseClientIds(session: ISession, body: JSONObject): Unit = {
    if (body.has("releaseids")) {
      val ids: JSONArray = body.getJSONArray("releaseids")
      val idsIt: java.util.Iterator[_] = ids.toList.iterator()
      while (idsIt.hasNext) {
        val id: String = idsIt.next().asInstanceOf[String]
        session.removeFromClientRoots(getCore.createDravivoIdentifier(id))
      }
    }
  }

  /**
   * A JSON error while reading context objects or the identifier is only logged. The context is
   * still returned, with whatever was set before the error.
   */
  private def createRequestContext(session: ISession, request: IMxRuntimeRequest, body: JSONObject): IContext = {
    val context: IContext = session.createContext()
    try {
      applyContextObjects(context, body)
      applyCurrentIdentifier(context, body)
    }
    catch {
      case ex: JSONException =>
        logger.error("Parsing context failed.", ex)
    }
    context
  }

  /**
   * Each string in the context objects array becomes an identifier, and the whole list replaces
   * the context objects.
   */
  private def applyContextObjects(context: IContext, body: JSONObject) {
    if (body.has(ClientKeys.contextObjectsKey)) {
      val contextObjectsJson: JSONArray = body.getJSONArray(ClientKeys.contextObjectsKey)
      val objectIds = contextObjectsJson.toList.asScala.map(io => getCore.createDravivoIdentifier(io.asInstanceOf[String]))
      context.setContextObjects(objectIds.toList.asJava)
    }
  }

  /**
   * The guid key wins; otherwise the first entry of guids is used. For guids ["a","b"] the result
   * is "a". "-1" marks no identifier, and the current identifier is left unset.
   */
  private def applyCurrentIdentifier(context: IContext, body: JSONObject) {
    if (body.has(ClientKeys.parametersKey)) {
      val params: JSONObject = body.getJSONObject(ClientKeys.parametersKey)
      val identifier: String = if (params.has(ClientKeys.guidKey)) params.getString(ClientKeys.guidKey)
      else if (params.has(ClientKeys.guidsKey) && params.optJSONArray(ClientKeys.guidsKey) != null) {
        val guids: JSONArray = params.getJSONArray(ClientKeys.guidsKey)
        if ((guids.length > 0)) guids.getString(0) else "-1"
      } else "-1"

      if (identifier != "-1") {
        context.setCurrentIdentifier(getCore.createDravivoIdentifier(identifier))
      }
    }
  }

  /**
   * resultKey is skipped because it carries the HTTP status, not data for the client.
   */
  def writeParameters(out: ResponseWriter, parameters: Map[String, Any], context: IContext): Unit = {
    for (parameter <- parameters) {
      if (parameter._1 != ClientKeys.resultKey)
        out.writeProperty(context, parameter._1, parameter._2.asInstanceOf[Object])
    }
  }

  /**
   * Returns 551 if data-validation entries exist, otherwise -1, and always writes feedback. Both
   * lists are cleared afterwards, so a second flush on the same context writes nothing again.
   */
  def flushChangesAndSubmitNonPersistentOnes(context: IContext, out: ResponseWriter): Int = {
    var resultCode: Int = -1
    val dataValidationList: java.util.Collection[com.dravivo.core.objectmanagement.DataValidationInfo] = context.getDataValidationList
    if (dataValidationList.size > 0) {
      out.writeDataValidation(logger, dataValidationList.asScala)
      resultCode = 551
    }

    val feedbackList: Set[IFeedback] = collectFeedback(context, getCore)
    out.writeFeedback(context, logger, feedbackList)
    context.getDataValidationList.clear()
    context.getFeedbackList.clear()
    resultCode
  }

  /**
   * Single-object and list refreshes are merged into one RefreshObjectListFeedback built from a
   * single retrieval. Class refreshes are kept only when the user has metadata access, and opened
   * forms register their object as a client root.
   */
  private def collectFeedback(context: IContext, core: ICore): Set[IFeedback] = {
    // remove duplicate feedback objects
    val feedbacks: Set[IFeedback] = context.getFeedbackList.asScala.toSet

    val objectsToBeRetrieved = new mutable.HashSet[IDravivoIdentifier]()

    // Single-object refreshes are checked for metadata access before retrieval; ids from refresh
    // lists are added without that check.
    val filteredFeedback: Set[Option[IFeedback]] = feedbacks.map(feedback => feedback match {
      case refresh: RefreshObjectFeedback =>
        val idToRefresh: IDravivoIdentifier = core.createDravivoIdentifier(refresh.getObjectId)
        if (core.getMetaObject(idToRefresh.getObjectType).hasMetaDataAccess(context)) objectsToBeRetrieved.add(idToRefresh)
        None

      case refreshList: RefreshObjectListFeedback =>
        refreshList.getObjectIds.asScala.foreach(id => objectsToBeRetrieved.add(core.createDravivoIdentifier(id)))
        None

      case refreshClass: RefreshClassFeedback =>
        if (core.getMetaObject(refreshClass.getObjectClass).hasMetaDataAccess(context)) Option(refreshClass) else None

      case openForm: OpenFormFeedback =>
        val objectId: String = openForm.getParams.get(FeedbackKeys.objectIdKey).asInstanceOf[String]
        if (objectId != null) context.getSession.addToClientRoots(core.createDravivoIdentifier(objectId))
        Option(openForm)

      case other => Option(other)

    })

    val objectFeedback: Option[IFeedback] = {
      // retrieveIdList runs even when the set is empty. Every retrieved object becomes a client
      // root so the client can refer to it later.
      val retrievedObjects: java.util.List[IDravivoObject] = core.retrieveIdList(context, objectsToBeRetrieved.toList.asJava)
      if (retrievedObjects.size > 0) {
        val refreshObjectsFeedback = new RefreshObjectListFeedback(context)
        refreshObjectsFeedback.setObjects(retrievedObjects)
        retrievedObjects.asScala.foreach(o => context.getSession.addToClientRoots(
          o.getId))
        Option(refreshObjectsFeedback)
      } else None
    }

    (filteredFeedback + objectFeedback).filter(feedback => feedback.isDefined).map(feedback => feedback.get).toSet
  }

  /**
   * A UserException is handled specially only when a context exists: data validation goes onto the
   * context and gives 551, while any other UserException is reported with its own message and
   * gives 560. Everything else is reported with errorMessage and gives 560.
   */
  private def handleError(context: IContext, out: ResponseWriter, e: Exception, errorMessage: String): Int = {
    val ue: UserException = Exceptions.findException(e, classOf[UserException])
    if (ue != null && context != null) {
      if (ue.getCategory == UserException.ExceptionCategory.DataValidation) {
        context.addDataValidation(ue.getDataValidationFeedback)
        551
      }
      else {
        logAndReport(context, out, ue, ue.getMessage)
        560
      }
    }
    else {
      logAndReport(context, out, e, errorMessage)
      560
    }
  }

  /**
   * UserExceptions are not written to the log; every case still sends an error response with the
   * message.
   */
  private def logAndReport(context: IContext, out: ResponseWriter, e: Exception, errorMessage: String): Unit = {
    if (!e.isInstanceOf[UserException]) logger.error(errorMessage + " " + buildUserInfo(context), e)
    out.writeErrorResponse(errorMessage)
  }

  /**
   * An unknown name throws WebUIException, which the callers' generic catches turn into 560. The
   * registered handler is not returned itself; copy is called and the result gets this request
   * assigned.
   */
  private def getClientAction(action: String, request: IMxRuntimeRequest, out: ResponseWriter): ClientAction = {
    if (!(actions containsKey action)) throw new WebUIException("Unknown client action '" + action + "'")
    val result: ClientAction = (actions get action).copy
    result.assignRequest(request)
    result
  }

  /**
   * Only the constructor calls this, so the map does not change while requests are served.
   */
  private def registerClientAction(name: String, action: ClientAction): Unit = {
    actions.put(name, action)
  }
}
