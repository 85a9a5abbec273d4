package com.dravivo.core.impl

import java.io.File
import java.lang.ref.WeakReference
import java.util
import java.util.concurrent.{ConcurrentHashMap, TimeUnit}
import java.util.concurrent.atomic.AtomicInteger
import java.util.{Date, UUID}

import akka.actor.ActorSystem
import com.typesafe.config.ConfigFactory
import com.dravivo.{ConnectionSettings, DisableDebuggerAction, EnableDebuggerAction, GetDebuggerStatusAction, RuntimeAdminAction, WebUiModule}
import com.dravivo.core.component.{InternalCore, LocalComponent, LocalComponentImpl, MxRuntime}
import com.dravivo.core.conf.{AdminActionConstants, Configuration}
import com.dravivo.core.event.{EventConstants, InProcessEventAdmin}
import com.dravivo.core.session.ActionDispatching
import com.dravivo.externalinterface.connector.{MxRuntimeConnector, RequestHandler}
import com.dravivo.logging.{ConsoleLogManager, ILogManager, ILogNode, LogSubscriber}
import com.dravivo.m2ee.api.{AdminException, IMxRuntime}
import com.dravivo.model.CoreModelClasses
import com.dravivo.model.microflows.ModelMicroflowAction
import com.dravivo.model.projects.ModelProject
import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.i18n.I18NProcessor
import com.dravivo.modelstorage.{ComponentModelStore, ModelElement, ModelLoader, ProjectModelStore}
import com.dravivo.modules.microflowengine.actions.MicroflowActionFactory
import com.dravivo.systemwideinterfaces.core.{IContext, ISession}
import org.osgi.service.event.{Event, EventAdmin}

import scala.collection.JavaConverters._
import scala.concurrent.Await
import scala.concurrent.duration.Duration

/**
 * The runtime: settings, logging, the loaded model, the actor system, events, the HTTP connector and
 * the running executions. The start sequence is MxRuntimeImpl.launch: create, wire the modules,
 * loadModel, start(project); shutdown stops it again.
 */
class MxRuntimeImpl(configuration: Configuration) extends MxRuntime {
  private val logManager = new ConsoleLogManager(configuration.getLogLevel)
  private val logger = getLogger(MxRuntimeImpl.LogNode)
  private val startupDateTime = new Date()
  private val xasId = UUID.randomUUID()
  @volatile private var status = IMxRuntime.RuntimeState.STARTING
  private val modelClasses = new ConcurrentHashMap[String, Class[_ <: ModelElement]](CoreModelClasses.getModelClasses)
  private val actionFactories = new ConcurrentHashMap[Class[_ <: ModelMicroflowAction], MicroflowActionFactory]()
  private val executions = ConcurrentHashMap.newKeySet[WeakReference[_ <: IContext]]()
  private val modulesLoaded = new AtomicInteger()
  private val eventAdmin = new InProcessEventAdmin(logger)
  private val connector = new MxRuntimeConnector(getLogger(MxRuntimeImpl.ConnectorLogNode))
  private val adminConnector = new MxRuntimeConnector(getLogger(MxRuntimeImpl.ConnectorLogNode))
  private val adminActions = new java.util.concurrent.ConcurrentHashMap[String, RuntimeAdminAction]()
  @volatile private var projectStore: ProjectModelStore = _
  @volatile private var componentStore: ComponentModelStore = _
  @volatile private var i18n: I18NProcessor = _
  @volatile private var actorSystem: ActorSystem = _
  /** Set by start once the component exists. */
  @volatile private var mainComponent: LocalComponent = _
  @volatile private var actionDispatching: ActionDispatching = _
  /** Whether the main component is open: its database in step and its admin users' passwords checked. */
  @volatile private var opened = false
  MxRuntimeImpl.instance = this

  def getLogManager: ILogManager = logManager

  override def getLogger(name: String): ILogNode = logManager.getLogNode(name)

  override def registerLogSubscriber(subscriber: LogSubscriber): Unit = logManager.subscribe(subscriber)

  override def getStartupDateTime: Date = startupDateTime

  override def getXASId: UUID = xasId

  override def getStatus: IMxRuntime.RuntimeState = status

  override def getConfiguration: Configuration = configuration

  override def getMode: InternalCore.Mode = configuration.getDTAPMode

  override def getModelProjectStore: ProjectModelStore = projectStore

  override def getI18NModule: I18NProcessor = i18n

  override def getActorSystem: ActorSystem = actorSystem

  override def getEventAdmin: EventAdmin = eventAdmin

  /** The event admin with its handler registration. */
  def getInProcessEventAdmin: InProcessEventAdmin = eventAdmin

  override def getConnector: MxRuntimeConnector = connector

  override def getMainComponent: LocalComponent = mainComponent

  override def getActionDispatching: ActionDispatching = actionDispatching

  /** Model classes of a module by their stored type name; register them before the model loads. */
  override def registerModelClasses(classNameMap: util.Map[String, Class[_ <: ModelElement]]): Unit =
    modelClasses.putAll(classNameMap)

  override def registerMicroflowActionFactory(factory: MicroflowActionFactory,
                                              actionClasses: util.Set[Class[_ <: ModelMicroflowAction]]): Unit =
    actionClasses.asScala.foreach(actionFactories.put(_, factory))

  /** The factory registered for a microflow action's model class; null when none is. */
  def getMicroflowActionFactory(actionClass: Class[_ <: ModelMicroflowAction]): MicroflowActionFactory =
    actionFactories.get(actionClass)

  override def addRequestHandler(path: String, handler: RequestHandler): Unit = connector.addRequestHandler(path, handler)

  override def bundleComponentLoaded(): Unit = modulesLoaded.incrementAndGet()

  override def addExecutionContext(context: WeakReference[IContext]): Unit = executions.add(context)

  override def removeExecutionContext(context: WeakReference[IContext]): Unit = executions.remove(context)

  override def getCurrentExecutions: util.Set[WeakReference[_ <: IContext]] = util.Collections.unmodifiableSet(executions)

  override def getCurrentExecutions(session: ISession): util.Set[WeakReference[_ <: IContext]] =
    executions.asScala.filter(ref => Option(ref.get).exists(_.getSession == session)).asJava

  /** The running context whose execution id is the name; null when none is running. */
  override def getExecutionContext(name: String): IContext =
    executions.asScala.iterator.map(_.get).find(c => c != null && name == c.getExecutionId).orNull

  override def getDDLCommandList: util.List[String] = getMainComponent.getDDLCommandList

  /** Runs the DDL commands; a component that waited for them opens its database then. */
  @throws(classOf[AdminException])
  override def executeDDLCommands(): Unit = {
    getMainComponent.executeDDLCommands
    if (!opened) openMainComponent()
  }

  /** Makes an administration action callable by its name on the admin port. */
  def registerAdminAction(action: RuntimeAdminAction): Unit = adminActions.put(action.getName, action)

  /** The debugger's actions and the runtime's own DDL and HSQLDB operations, served as JSON on the admin port. */
  private def startAdministration(): Int = {
    val runtime = this
    def operation(name: String, description: String)(run: org.json.JSONObject => org.json.JSONObject): Unit =
      registerAdminAction(new RuntimeAdminAction(runtime) {
        setName(name)
        setDescription(description)
        override def execute(request: org.json.JSONObject): org.json.JSONObject = run(request)
      })
    Seq(new EnableDebuggerAction(this), new DisableDebuggerAction(this), new GetDebuggerStatusAction(this)).foreach(registerAdminAction)
    operation(AdminActionConstants.GET_DDL_COMMANDS, "Lists the DDL commands that bring the database in step with the model.") { _ =>
      new org.json.JSONObject().put("ddl_commands", new org.json.JSONArray(getDDLCommandList))
    }
    operation(AdminActionConstants.EXECUTE_DDL_COMMANDS, "Executes the DDL commands and opens the database.") { _ =>
      executeDDLCommands()
      new org.json.JSONObject()
    }
    operation(AdminActionConstants.START_HSQLDB_GUI, "Opens the HSQLDB database manager on the built-in database.") { _ =>
      startHsqldbGUI()
      new org.json.JSONObject()
    }
    adminConnector.addRequestHandler("", new AdminRequestHandler(mainComponent, adminActions))
    adminConnector.start(configuration.getAdminPort)
  }

  def getAdminPort: Int = adminConnector.getPort

  /**
   * Opens the database of the main component (entity numbers, object ids), stores the project's user
   * roles and checks its admin users' passwords. Only once that check passes is the model loaded
   * event posted and the web UI given the model store; WebUiModule.reloadProject registers the
   * request handlers of the client API ("xas/") and of the file endpoint ("file").
   */
  private def openMainComponent(): Unit = {
    if (mainComponent.identifierPool == null) mainComponent.initialize
    mainComponent.sessionManager.synchronizeUserRoles()
    mainComponent.sessionManager.ensureAdminUser()
    mainComponent.checkAdmin1Password
    eventAdmin.sendEvent(new Event(EventConstants.ModelLoadedTopic, new util.HashMap[String, AnyRef]()))
    WebUiModule.instance().setModelStore(projectStore)
    WebUiModule.instance().reloadProject()
    opened = true
  }

  @throws(classOf[AdminException])
  override def startHsqldbGUI(): Unit =
    try getMainComponent.connectionBus.startHsqldbGUI()
    catch { case e: RuntimeException => throw new AdminException("Starting the HSQLDB manager failed.", e) }

  override def notifyLowOnResources(): Unit =
    logger.warn("The runtime is low on resources (free memory: " + Runtime.getRuntime.freeMemory / (1024 * 1024) + " MB).")

  override def about: util.Map[String, String] = {
    val map = new util.LinkedHashMap[String, String]()
    map.put("Status", status.toString)
    map.put("Started", startupDateTime.toString)
    map.put("XAS id", xasId.toString)
    map.put("DTAP mode", getMode.toString)
    map.put("Model", configuration.getModelPath)
    map.put("Modules loaded", modulesLoaded.get.toString)
    map.put("HTTP port", connector.getPort.toString)
    map.put("Java", System.getProperty("java.version"))
    map
  }

  override def getAboutText: String = about.asScala.map { case (key, value) => key + ": " + value }.mkString("\n")

  /**
   * Reads the model (the System module and the project in the settings' model path) with every
   * registered model class, and makes the project and component stores and the texts from it.
   */
  def loadModel(): ModelProject = {
    val (project, loader) = ModelLoader.loadProject(modelClasses, new File(configuration.getModelPath))
    projectStore = new ProjectModelStore(project, getMode == InternalCore.Mode.DEVELOPMENT)
    componentStore = new ComponentModelStore(project, MxRuntimeImpl.ComponentName)
    i18n = new I18NProcessor(projectStore, loader.getElements.collect { case text: ModelText => text })
    logger.info("Model loaded from " + configuration.getModelPath + ": modules " +
      project.getModules.asScala.map(_.getName).mkString(", ") + ".")
    project
  }

  /** Starts the project that loadModel loaded and serves HTTP on the settings' RuntimePort. */
  @throws(classOf[AdminException])
  override def start(project: ModelProject): Unit = {
    if (projectStore == null || (projectStore.getProject ne project))
      throw new AdminException("Start the project that loadModel loaded.")
    try {
      // shutdown terminates the actor system, also from the runtime's own JVM shutdown hook
      actorSystem = ActorSystem.create(MxRuntimeImpl.ActorSystemName, ConfigFactory
        .parseString("akka.coordinated-shutdown.run-by-jvm-shutdown-hook = off").withFallback(ConfigFactory.load()))
      actionDispatching = new ActionDispatching
      mainComponent = new LocalComponentImpl(this, projectStore, componentStore, new ConnectionSettings(configuration))
      mainComponent.synchronization.synchronize(mainComponent.validateDataStore)
      if (mainComponent.getDDLCommandList.isEmpty) openMainComponent()
      else logger.warn("The runtime waits for its DDL commands to be executed (executeDDLCommands) before it opens the database.")
      val port = connector.start(configuration.getRuntimePort)
      val adminPort = startAdministration()
      status = IMxRuntime.RuntimeState.RUNNING
      logger.info("Runtime started in " + getMode + " mode; serving HTTP on port " + port + ", administration on port " + adminPort + ".")
    } catch {
      case e: AdminException => throw e
      case e: Exception => throw new AdminException("Starting the runtime failed: " + e.getMessage, e)
    }
  }

  /** Stops the connector, the events and the actor system; a second call does nothing. */
  override def shutdown(): Unit = synchronized {
    if (status != IMxRuntime.RuntimeState.STOPPING && status != IMxRuntime.RuntimeState.STOPPED) {
      status = IMxRuntime.RuntimeState.STOPPING
      connector.stop()
      adminConnector.stop()
      if (mainComponent != null) mainComponent.connectionBus.shutdown()
      eventAdmin.stop()
      if (actorSystem != null) Await.ready(actorSystem.terminate(), Duration(30, TimeUnit.SECONDS))
      status = IMxRuntime.RuntimeState.STOPPED
      logger.info("Runtime stopped.")
    }
  }
}

object MxRuntimeImpl {
  val LogNode = "Core"
  val ConnectorLogNode = "Connector"
  val ActorSystemName = "dravivo"
  /** The name of the one (main) component. */
  val ComponentName = "main"

  @volatile private var instance: MxRuntimeImpl = _

  /** The runtime created last; null before one is. */
  def getInstance(): MxRuntimeImpl = instance

  /** Creates the runtime of the settings, wires the modules, loads the model and starts it; a failed start is shut down. */
  @throws(classOf[AdminException])
  def launch(configuration: Configuration): MxRuntimeImpl = {
    val runtime = new MxRuntimeImpl(configuration)
    try {
      // each module is wired before the model loads: its log manager, the runtime, its activation
      // (which registers its model classes and microflow action factories), its event handlers, and
      // runtime.bundleComponentLoaded() once it is ready
      val webUi = WebUiModule.instance()
      webUi.setLogManager(runtime.getLogManager)
      webUi.setRuntime(runtime)
      webUi.initialize // registers the web UI's model classes
      webUi.activate // registers its microflow action factory
      runtime.bundleComponentLoaded()
      val documentGenerator = new com.dravivo.documentexporter.DocumentGenerator
      documentGenerator.setLogManager(runtime.getLogManager)
      documentGenerator.setMxRuntime(runtime)
      documentGenerator.initialize()
      runtime.getInProcessEventAdmin.registerHandler(documentGenerator, EventConstants.ModelLoadedTopic)
      runtime.bundleComponentLoaded()
      runtime.start(runtime.loadModel())
      runtime
    } catch {
      case e: Throwable =>
        runtime.getLogger(LogNode).critical("The runtime did not start.", e)
        runtime.shutdown()
        throw e
    }
  }

  /** Starts the runtime; the first argument is the settings file (default app/settings). Ctrl-C stops it. */
  def main(args: Array[String]): Unit = {
    val settings = new File(args.headOption.getOrElse("app/settings"))
    val runtime =
      try launch(Configuration.load(settings))
      catch {
        case e: Exception =>
          System.err.println("The runtime did not start: " + e.getMessage)
          sys.exit(1)
      }
    Runtime.getRuntime.addShutdownHook(new Thread(() => runtime.shutdown()))
  }
}
