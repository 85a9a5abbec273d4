/*
 * Serves the client's JSON API: it checks the content type, parses the body, reads the action name
 * and routes the request to one of the handlers registered at construction. Login and profile
 * requests run without an established session, while every other action needs a valid session and
 * runs through the runtime's action dispatching inside a fresh client context. Handlers return a
 * result map whose optional status entry becomes the HTTP status. The remaining entries, together
 * with data validations and feedback gathered on the context, are written through a
 * ResponseWriter. A code of -1 means "leave the response status untouched".
 */
package com.dravivo

import java.lang.ref.WeakReference

import com.dravivo.ProfileKeys._
import com.dravivo.core.actionmanagement.ActionManager
import com.dravivo.core.component.{ ICore, LocalComponent, MxRuntime }
import com.dravivo.core.conf.Configuration
import com.dravivo.core.objectmanagement.SchemeManager
import com.dravivo.core.util.ProfileUtil
import com.dravivo.externalinterface.connector.RequestHandler
import com.dravivo.m2ee.api.{IMxRuntimeRequest, IMxRuntimeResponse}
import com.dravivo.modelstorage.ComponentModelStore
import com.dravivo.systemwideinterfaces.core.{IDispatchableAction, IContext, IFeedback, IDravivoIdentifier, IDravivoObject, ISession, UserException}
import com.dravivo.util.Exceptions
import com.dravivo.webui.WebUIException
import org.apache.commons.io.IOUtils
import org.json.{ JSONException, JSONObject }

import scala.collection.JavaConverters._

class ClientRequestHandler(
  runtime: MxRuntime,
  component: LocalComponent,
  appContext: AppContext,
  modelProvider: ModelProvider
) extends RequestHandler(component) {

  private val core: ICore = component.core
  private val actionManager: ActionManager = component.actionManager
  private val schemeManager: SchemeManager = component.schemeManager
  private val modelStore: ComponentModelStore = component.store
  private val configuration: Configuration = component.configuration

  /**
   * Maps action names to template handlers. getClientAction calls createInstance on the template
   * for each request, so the registered objects are never executed themselves; a second put with
   * the same key replaces the first.
   */
  private val clientActions = new java.util.concurrent.ConcurrentHashMap[String, BaseHandler]()

  // Registration runs in the constructor, so the map is complete before any request can reach
  // processRequest.
  registerClientAction(retrieveAction, new RetrieveAction(getCore))
  registerClientAction(retrieveByIdsAction, new RetrieveByIdsAction(getCore))
  registerClientAction(retrieveByPathAction, new RetrieveByPathAction(getCore))
  registerClientAction(instantiateAction, new InstantiateAction(getCore))
  registerClientAction(changeAction, new ChangeAction(getCore))
  registerClientAction(callAction, new CallAction(getCore, component, appContext))
  registerClientAction(microflowAction, new MicroflowAction(component, appContext))
  registerClientAction(profileAction, new ProfileRequestHandler(component, appContext))
  registerClientAction(loginAction, new LoginAction(getCore, appContext))
  registerClientAction(logoutAction, new LogoutAction(getCore))
  registerClientAction(runtimeOperationAction, new RuntimeOperationAction(getActionManager))
  registerClientAction(metadataAction, new MetadataAction(appContext, getCore, getSchemeManager))
  registerClientAction(commitAction, new CommitAction(getCore))
  registerClientAction(exportAction, new ExportAction(getCore, appContext))
  registerClientAction(importAction, new ImportAction(getCore, appContext))
  registerClientAction(deleteAction, new DeleteAction(getCore))
  registerClientAction(translationAction, new TranslationAction(getCore, appContext))
  registerClientAction(rollbackAction, new RollbackAction(getCore))
  registerClientAction(pageAction, new PageAction(modelProvider, appContext.modelService()))
  registerClientAction(layoutAction, new LayoutAction(modelProvider, appContext.modelService()))
  registerClientAction(widgetAction, new WidgetAction(modelProvider, appContext.modelService()))
  registerClientAction(keepAliveAction, new KeepAliveAction(getConfiguration))

  def getCore: ICore = core
  private def getActionManager: ActionManager = actionManager
  private def getSchemeManager: SchemeManager = schemeManager
  private def getModelStore: ComponentModelStore = modelStore
  private def getConfiguration: Configuration = configuration
  private def getClientActions: java.util.concurrent.ConcurrentHashMap[String, BaseHandler] = clientActions

  override def processRequest(request: IMxRuntimeRequest, response: IMxRuntimeResponse, pathPrefix: String): Unit = {
    val contentType = request.getHeader("Content-Type")
    // A header such as "application/json; charset=UTF-8" passes because only the prefix is tested;
    // anything else, including a missing header, gets status 401 with no body written.
    if (contentType == null || !contentType.startsWith("application/json")) {
        logger.warn("Only content type 'application/json' is allowed (found '%s').".format(contentType))
        response.setStatus(401)
        return
    }
    val startTime = System.nanoTime()
    response.setContentType("application/json")
    response.setCharacterEncoding("UTF-8")
    val jsonLogger = appContext.getLogNode("JSON")
    val withDebug = jsonLogger.isDebugEnabled
    // The writer buffers the whole response body; its content is read back below for the debug log
    // line.
    val writer = new ResponseWriter(getCore, response.getWriter, withDebug)
    val requestContent = IOUtils.toString(request.getInputStream)
    val responseCode: Int = try {
        val jsonObject = new JSONObject(requestContent)
        // With org.json, a malformed body or a missing action key throws JSONException, which ends
        // in the 560 branch below.
        val action = jsonObject.getString(actionKey)
        logger.isTraceEnabled match {
          case true => logger.trace("Incoming client request: %s".format(requestContent))
          case false => if (logger.isDebugEnabled()) logger.debug("Incoming client request for action: %s".format(action))
        }
        if (jsonObject != null && action != null)
          dispatchRequest(request, response, writer, jsonObject, action)
        else {
          // nothing to do
          -1
        }
      } catch {
        // Only JSON parsing errors are caught here; the login path and executeAction map their
        // other exceptions to codes themselves.
        case je: JSONException => {
          val errorMsg = "Invalid JSON request: %s".format(je.getMessage)
          logger.error(errorMsg)
          writer.write(null, "type", "exception")
          writer.write(null, "description", errorMsg)
          writer.write(null, "result", Int.box(560))
          560
        }
      }
    // Handlers use -1 to mean no forced status, so the response keeps its default.
    if (responseCode != -1) {
      // use forced responsecode
      response.setStatus(responseCode)
    }
    val responseContent = writer.getContent()
    // The session is looked up again after handling, and its dispatching garbage is collected only
    // when one exists.
    val session: ISession = getSessionFromRequest(request)
    if (session != null) {
      runtime.getActionDispatching.collectGarbage(session)
    }
    if (withDebug) {
      val userName = if (session == null || session.getUser == null) "undefined" else session.getUser.getName
      // Integer division of nanoseconds gives whole milliseconds, e.g. 2,700,000 ns becomes 2 ms.
      val duration = (System.nanoTime() - startTime) / 1000000
      jsonLogger.debug("%s\tREQUEST\t%s\tRESULT\t%s\t(%sms)\tRESPONSECODE\t%s".format(userName, requestContent, responseContent, duration, responseCode))
    }
  }

  /**
   * Only the login and profile actions are handled without requiring a session; every other name,
   * including unknown ones, goes through dispatchWithSession.
   */
  private def dispatchRequest(request: IMxRuntimeRequest, response: IMxRuntimeResponse, writer: ResponseWriter, jsonObject: JSONObject, action: String): Int = {
    action match {
      case _ if action == ProfileKeys.loginAction => {
        logger.info("New login request from [%s]".format(describeSource(request)))

        var responseCode: Int = -1
        try {
          // The handler is cast to LoginAction, and handleClientAction sets the session cookies
          // when it reports 200.
          responseCode = handleClientAction(jsonObject, getClientAction(ProfileKeys.loginAction, request, writer).asInstanceOf[LoginAction], response, writer)
        }
        catch {
          case je: JSONException => {
            responseCode = handleException(null, writer, je, "JSON request for action '%s' could not be parsed".format(action))
          }
          case e: Exception => {
            responseCode = handleException(null, writer, e, "An error has occurred while handling the request.")
          }
        }
        responseCode
      }
      // The session may be null here; the profile handler receives it along with the user agent
      // and this class's logger before it executes.
      case _ if action == ProfileKeys.profileAction => {
        val session = getSessionFromRequest(request)
        val handler = getClientAction(ProfileKeys.profileAction, request, writer).asInstanceOf[ProfileRequestHandler]
        handler.setSession(session)
        handler.setUserAgent(request.getHeader("User-Agent"))
        handler.setLogNode(logger)
        var responseCode = handleClientAction(jsonObject, handler, response, writer)
        // A 401 from the profile handler also ends the session found for the request, if one
        // exists.
        if (responseCode == 401) {
          // Write expected instruction for the client
          writer.write(null, ProfileKeys.statusKey, "Invalid session, please login")
          if (session != null) {
            getCore.logout(session)
          }
        }
        responseCode
      }
      case _ => dispatchWithSession(request, response, writer, jsonObject, action)
    }
  }

  private def dispatchWithSession(request: IMxRuntimeRequest, response: IMxRuntimeResponse, writer: ResponseWriter, jsonObject: JSONObject, action: String): Int = {
    // The session case is chosen in order: a session with an id, or the system session, runs the
    // action; no session after a newer login gives 460; anything else, such as a session without
    // an id, gives 401.
    val session = getSessionFromRequest(request, true)
    val responseCode = session match {
      case s: ISession if s.getId != null || s.isSystemSession => 
        // The dispatcher calls DispatchableSessionAction.execute, which boxes the Int from
        // executeAction; the cast unboxes it again.
        runtime.getActionDispatching.handleAction(new DispatchableSessionAction(s, () => executeAction(s, request, jsonObject, writer, action))).asInstanceOf[Int]
      case null if isSessionKilledByNewLogin(request) =>
        460
      case _ =>
        401
    }
    // The 401 case also covers a non-null session that failed the id check, and that session is
    // logged out.
    if (responseCode == 401) {
      // Write expected instruction for the client
      writer.write(null, ProfileKeys.statusKey, "Invalid session, please login")
      if (session != null)
        getCore.logout(session)
    }
    responseCode
  }

  /**
   * Builds the log text for a login: remote address, the X-Forwarded-For header only when present,
   * then the User-Agent header.
   */
  private def describeSource(request: IMxRuntimeRequest): String = {
    val sb = new StringBuilder("Source-IP: ").append(request.getRemoteAddr)

    val proxiedFor = request.getHeader("X-Forwarded-For")
    if (proxiedFor != null) {
      sb.append(", X-Forwarded-For: ").append(proxiedFor)
    }

    sb.append(", User-Agent: ").append(request.getHeader("User-Agent"))
    sb.toString
  }

  /**
   * Unlike executeAction, a missing params entry becomes an empty JSONObject. Cookies are set only
   * on a 200 result, using the session of the context the handler holds after execute.
   */
  private def handleClientAction(jsonObject: JSONObject, handler: BaseHandler, response: IMxRuntimeResponse, writer: ResponseWriter): Int = {
    val params = if (jsonObject.has(paramsKey)) jsonObject.getJSONObject(paramsKey) else new JSONObject()
    val result = handler.execute(params).asScala.toMap
    val responseCode = resolveResultCode(result)
    if (responseCode == 200) {
      val longLiveTheCookie = handler match {
        // Only a profile request can ask for the persistent cookie, and only with the
        // longLiveTheCookie flag set to true.
        case profileHandler: ProfileRequestHandler => params.has("longLiveTheCookie") && params.getBoolean("longLiveTheCookie")
        case _ => false
      }
      val sessionId = handler.getContext().getSession.getId.toString
      if (longLiveTheCookie) {
        // One year
        val maxAge = 60 * 60 * 24 * 365
        response.addCookie("XASSESSIONID", sessionId, "/", "", maxAge, true)
      }
      else {
        response.addCookie("XASSESSIONID", sessionId, true);
      }
      // The second cookie's value is "0." followed by the core's XAS id.
      response.addCookie(xasIdCookieName, "0." + getCore.getXASId, true);
    }
    writeParameters(writer, result, handler.getContext())
    val context = handler.getContext()
    // Finishing the context writes pending validations and feedback, but its return code is
    // ignored here, so a 551 does not replace responseCode.
    if (context != null) {
      finishContext(context, writer)
    }
    responseCode
  }

  private def resolveResultCode(data: Map[String, AnyRef]): Int = {
    // A status entry must hold an Integer, otherwise the cast throws; without one the result
    // counts as success, 200.
    if (data.contains(statusKey)) data(statusKey).asInstanceOf[Integer] else 200
  }

  /**
   * Runs one session-bound action. It releases client roots, builds a context, executes the
   * handler and writes the result. Exceptions are turned into codes by handleException, and in the
   * finally block the context is finished and unregistered whether or not execution failed.
   */
  def executeAction(session: ISession, request: IMxRuntimeRequest, jsonObject: JSONObject, writer: ResponseWriter, action: String): Int = {
    val profileHandler = ProfileUtil.logEnterRuntime(request, jsonObject, session)
    releaseClientRoots(session, jsonObject)

    var context: IContext = null
    var contextReference: WeakReference[IContext] = null
    var responseCode = 200

    try {
      val handler = getClientAction(action, request, writer)
      // When the request has no params entry, the handler receives null.
      val params = if (jsonObject.has(paramsKey)) {
        val params = jsonObject.getJSONObject(paramsKey)
        if (params == null) {
          throw new WebUIException("Parameters should not be null")
        }
        params
      } else null

      context = createContext(session, request, jsonObject)
      handler.setContext(context)

      // The runtime holds only a weak reference, so its registry does not by itself keep the
      // context reachable; the same reference object is removed in the finally block.
      contextReference = new WeakReference[IContext](context)
      runtime.addExecutionContext(contextReference)

      // The session is touched only when configured keep-alive is disabled, and never by the
      // keep-alive action itself.
      if (!getConfiguration.isKeepAliveEnabled()) {
        if (action != keepAliveAction) {
          session.keepAlive()
        }
      }
      ProfileUtil.logClientData(context, jsonObject)
      val result = handler.execute(params).asScala.toMap
      responseCode = resolveResultCode(result)

      writeParameters(writer, result, context)
    }
    catch {
      case ue: UserException => {
        responseCode = handleException(context, writer, ue, null)
      }
      case je: JSONException => {
        responseCode = handleException(context, writer, je, "Invalid JSONRequest: %s".format(je.getMessage))
      }
      case e: Exception => {
        responseCode = handleException(context, writer, e, "An error has occurred while handling the request.")
      }
    }
    finally {
      // The context is still null when the failure happened before createContext, for example for
      // an unknown action; then nothing is finished and the code from handleException stands.
      if (context != null) {
        val contextResponseCode = finishContext(context, writer)

        runtime.removeExecutionContext(contextReference)

        // Only 551 overrides the earlier code; a data-validation UserException has already queued
        // its validation, so it also ends here as 551.
        if (contextResponseCode == 551) {
          responseCode = contextResponseCode
        }
      }
    }
    ProfileUtil.logExitRuntime(context, profileHandler)
    responseCode
  }

  /**
   * Runs before the handler executes; each string in releaseids becomes an identifier that is
   * removed from the session's client roots.
   */
  private def releaseClientRoots(session: ISession, jsonObject: JSONObject): Unit = {
    if (jsonObject.has("releaseids")) {
      val ids = jsonObject.getJSONArray("releaseids").toCollection
      ids.asScala.foreach(id => {
          session.removeFromClientRoots(getCore.createDravivoIdentifier(id.asInstanceOf[String]))
        })
    }
  }

  /**
   * Malformed context objects or parameters are only logged, so the caller still gets a context,
   * possibly without context objects or a current identifier.
   */
  private def createContext(session: ISession, request: IMxRuntimeRequest, jsonObject: JSONObject): IContext = {
    var context = session.createContext()
    context.setExecutionId(request.getHeader("X-Mx-ReqToken"))
    context.setExecutionType(IContext.ExecutionType.CLIENT)
    context.setExecutionThread(Thread.currentThread())
    try {
      setContextObjects(context, jsonObject)
      setCurrentIdentifier(context, jsonObject)
    }
    catch {
      case je: JSONException => logger.error("Parsing context failed.", je)
    }
    context
  }

  private def setContextObjects(context: IContext, jsonObject: JSONObject): Unit = {
    if (jsonObject.has(contextObjectsKey)) {
      val jsonArray = jsonObject.getJSONArray(contextObjectsKey).toCollection
      val list = jsonArray.asScala.map(identifier => getCore.createDravivoIdentifier(identifier.asInstanceOf[String]))
      context.setContextObjects(list.toList.asJava)
    }
  }

  /**
   * The guid parameter wins over the objects array, e.g. {objects: ["a", "b"]} without a guid
   * makes "a" current. "-1" marks "none", so a literal "-1" guid also sets nothing.
   */
  private def setCurrentIdentifier(context: IContext, jsonObject: JSONObject): Unit = {
    if (jsonObject.has(paramsKey)) {
      val params = jsonObject.getJSONObject(paramsKey)
      // "-1" means no current object
      val currentIdentifier = if (params.has(guidKey)) {
          params.getString(guidKey)
        } else if (params.has(objectsKey) && params.isJSONArray(objectsKey)) {
          val objects = params.getJSONArray(objectsKey)
          if (objects.length() > 0) {
            objects.getString(0)
          } else {
            "-1"
          }
        }
        else "-1"
      if (currentIdentifier != "-1") {
        context.setCurrentIdentifier(getCore.createDravivoIdentifier(currentIdentifier))
      }
    }
  }

  /**
   * Returns 551 when validations are pending, otherwise -1. Feedback is written on every call, and
   * both lists are cleared afterwards, so a second call writes nothing new.
   */
  private def finishContext(context: IContext, writer: ResponseWriter): Int = {
    val validations = context.getDataValidationList()
    val responseCode = if (validations.size() > 0) {
      writer.writeValidations(logger, validations.asScala)
      551
    }
    else -1

    val feedbackList: Set[IFeedback] = collectFeedback(context, getCore)
    writer.writeFeedback(context, logger, feedbackList)

    context.getDataValidationList().clear()
    context.getFeedbackList().clear()
     
    responseCode
  }

  /**
   * Maps one feedback item to what is sent to the client and records object ids in the shared
   * identifiers set. Identifier feedback adds its id only when the type grants meta-data access
   * and is then dropped. Object feedback adds all its ids without that check and is dropped.
   * Context feedback is kept only with access. Client-root feedback registers its id as a client
   * root and is kept. All other kinds are kept unchanged.
   */
  private class FeedbackResolver(context: IContext, val core: ICore, val identifiers: scala.collection.mutable.HashSet[IDravivoIdentifier]) extends Function1[IFeedback, Option[IFeedback]] {
    def apply(feedback: IFeedback): Option[IFeedback] = {
      feedback match {
        case feedback: IdentifierFeedback =>
          val identifier = core.createDravivoIdentifier(feedback.getGuid())
          if (core.getMetaObject(identifier.getObjectType).hasMetaDataAccess(context)) {
            identifiers.add(identifier)
          }
          return None
        case feedback: ObjectFeedback =>
          val identifierCollector = new IdentifierCollector(this)
          feedback.getIds().asScala.foreach(identifier => identifierCollector.addIdentifier(identifier.asInstanceOf[String]))
          return None
        case feedback: ContextFeedback =>
          if (core.getMetaObject(feedback.getObjectType()).hasMetaDataAccess(context)) {
            return Option(feedback)
          } else {
            return None
          }
        case feedback: ClientRootFeedback =>
          val id = feedback.getParams.get(FeedbackParamKeys.objectIdKey).asInstanceOf[String]
          if (id != null) {
            context.getSession.addToClientRoots(core.createDravivoIdentifier(id))
          }
          return Option(feedback)
        case _ =>
          return Option(feedback)
      }
    }
  }

  /**
   * Every item is resolved before the single retrieveIdList call, because the resolvers fill the
   * identifiers set it reads. The retrieved objects become one new ObjectFeedback, and their ids
   * become client roots.
   */
  private def collectFeedback(context: IContext, core: ICore): Set[IFeedback] = {
    // Converting to a Set collapses equal feedback items, and the mapped Set of Options keeps at
    // most one None.
    val feedbackList: Set[IFeedback] = context.getFeedbackList().asScala.toSet
    val identifiers = new scala.collection.mutable.HashSet[IDravivoIdentifier]
    val optionalFeedback = feedbackList.map(item => new FeedbackResolver(context, core, identifiers).apply(item))
    val dravivoObjectList: java.util.List[IDravivoObject] = core.retrieveIdList(context, identifiers.toList.asJava)
    val objectFeedback: Option[IFeedback] = if (dravivoObjectList.size() > 0) {
          val feedback = new ObjectFeedback(context)
          feedback.setObjects(dravivoObjectList)
          dravivoObjectList.asScala.foreach(dravivoObject => context.getSession.addToClientRoots(dravivoObject.getId))
          Some(feedback)
        } else {
          None
        }
    return (optionalFeedback + objectFeedback).filter(_.isDefined).map(_.get)
  }

  /**
   * Adds to the resolver's shared set; the result is false when an equal identifier was already
   * present.
   */
  private class IdentifierCollector(resolver: FeedbackResolver) {
    def addIdentifier(guid: String): Boolean = {
      return resolver.identifiers.add(resolver.core.createDravivoIdentifier(guid))
    }
  }

  private def writeParameters(writer: ResponseWriter, result: Map[String, AnyRef], context: IContext): Unit = {
    result.foreach({
      case (key: String, value: AnyRef) =>
        // The status entry is consumed by resolveResultCode and is never written to the body.
        if (!(key == statusKey)) {
          writer.write(context, key, value)
        }
    })
  }

  /**
   * Without a UserException, or without a context to hold validations, the error is reported and
   * 560 returned. A data-validation UserException is queued on the context for finishContext and
   * gives 551. Any other UserException reports its own message and gives 560.
   */
  private def handleException(context: IContext, writer: ResponseWriter, e: Exception, s: String): Int = {
    
    val userException = Exceptions.findException(e, classOf[UserException]).asInstanceOf[UserException] 
    if (userException == null || context == null) {
      reportError(context, writer, e, s)
      return 560
    }
    else {
      if (userException.getCategory == UserException.ExceptionCategory.DataValidation) {
        context.addDataValidation(userException.getDataValidationFeedback())
        return 551
      }
      else {
        reportError(context, writer, userException, userException.getMessage)
        return 560
      }
    }
  }

  private def reportError(context: IContext, writer: ResponseWriter, e: Exception, s: String): Unit = {
    // UserExceptions are written to the client but not logged; other exceptions are logged with
    // user information from the context.
    if (!e.isInstanceOf[UserException]) {
      logger.error(s + " " + buildUserInfo(context), e)
    }

    writer.writeError(s)
  }

  /**
   * An unknown name throws WebUIException, which the callers' generic Exception branches turn into
   * 560.
   */
  private def getClientAction(s: String, request: IMxRuntimeRequest, writer: ResponseWriter): BaseHandler = {
    if (getClientActions.containsKey(s)) {
      val handler = getClientActions.get(s).createInstance()
      handler.setRequest(request)
      handler
    }
    else {
      throw new WebUIException("Unknown client action '" + s + "'")
    }
  }

  private def registerClientAction(s: String, handler: BaseHandler): Unit = {
    getClientActions.put(s, handler)
  }
  
  /**
   * Wraps executeAction for the runtime's action dispatching; getHandler returns the enclosing
   * ClientRequestHandler instance.
   */
  class DispatchableSessionAction(session: ISession, function: () => Int) extends IDispatchableAction[AnyRef] {
    def getSession(): ISession = session
    def invoke(): Int = function.apply() 
    def getHandler(): ClientRequestHandler = ClientRequestHandler.this
    def execute(): AnyRef = Int.box(invoke())
  }  
}
