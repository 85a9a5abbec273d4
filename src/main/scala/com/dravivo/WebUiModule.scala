package com.dravivo

import com.dravivo.core.component.MxRuntime
import com.dravivo.logging.{ILogManager, ILogNode}
import com.dravivo.m2ee.api.IMxRuntime
import scala.collection.mutable
import java.util.UUID
import com.dravivo.modelstorage.ProjectModelStore
import scala.collection.JavaConversions._
import com.dravivo.model.projects.ModelProject
import com.dravivo.webui.WebUIException
import java.util.regex.Pattern
import com.dravivo.core.conf.Configuration
import com.dravivo.systemwideinterfaces.core.ISession
import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumValue
import com.dravivo.modules.microflowengine.microflow.Microflow
import com.dravivo.core.component.LocalComponent

/**
 * Setup order is setRuntime, then setModelStore, then reloadProject. Each step reads fields the
 * previous one assigns.
 */
class WebUiModule extends RuntimeHost {
  private var logManager: ILogManager = _
  private var runtime: MxRuntime = _
  private var configuration: Configuration = _

  private var localComponent: LocalComponent = _
  private var appRequestHandler: ClientRequestHandler = _
  /**
   * Filled by setModelStore from the active modules and added to, never cleared, so a second call
   * keeps earlier names.
   */
  var knownValues: Set[String] = Set.empty
  private var addedValues: Set[String] = Set.empty
  private var project: ModelProject = _
  private var modelStore: ProjectModelStore = _
  private var modulesByName: Map[String, ToplevelWidgetDocument] = _
  var collectedDocuments: Set[Menu] = _
  private var schemaById: Map[UUID, SchemaHolder] = _
  private var schemaCache: mutable.Map[UUID, IndexedElement] = _

  def getRuntime() = runtime

  override def setRuntime(newRuntime: IMxRuntime) =  {
    this.runtime = newRuntime.asInstanceOf[MxRuntime]
  }

  override def getConfiguration: Configuration = configuration

  override def setProjectName(s: String) =  {
    addedValues = addedValues + s
  }

  def getModuleNames() = knownValues
  def getDomainNames() = addedValues

  def getModelProject(): ModelProject = project

  override def getModelStore(): ProjectModelStore = modelStore

  override def getPagesByName(): Map[String, ToplevelWidgetDocument] = modulesByName

  /**
   * Throws NoSuchElementException for an unknown qualified name.
   */
  override def findPage(s: String): ToplevelWidgetDocument = modulesByName(s)

  override def getRegisteredHandlers = collectedDocuments

  /**
   * Unknown ids raise a WebUIException that names the id, instead of a bare map lookup failure.
   */
  override def getSessionByUuid(uuid: UUID): SchemaHolder = {
    if (!schemaById.contains(uuid)) {
      throw new WebUIException("Received request with schema id '" + uuid + "' but this schema is unknown on the server.")
    }
    schemaById(uuid)
  }

  /**
   * Unlike getSessionByUuid, an unknown id throws NoSuchElementException.
   */
  override def getAccountByUuid(uuid: UUID): IndexedElement = schemaCache(uuid)

  override def setLogManager(manager: ILogManager): Unit = {
    logManager = manager
  }

  override def getLogManager: ILogManager = logManager

  override def getRootLogNode: ILogNode = logManager.getLogNode("WebUI")

  /** The client's user-agent patterns, by setting name. */
  override def getClientSettings: AnyRef = Map(
    SessionDataKeys.phoneAgentPattern -> configuration.getValue(SessionDataKeys.phoneAgentPattern),
    SessionDataKeys.tabletAgentPattern -> configuration.getValue(SessionDataKeys.tabletAgentPattern))

  /** The widget types the pages use, as the module index registered them. */
  override def getClientFeatures: AnyRef = getDomainNames

  override def getLogNode(s: String): ILogNode = logManager.getLogNode(s)

  def initialize: Unit = {

    runtime.registerModelClasses(ModelElementTypeRegistry.MODULE$.getElementClasses())
  }

  def activate = {
    runtime.registerMicroflowActionFactory(new MicroflowActionFactoryImpl(this), MicroflowActionTypes.MODULE$.getActionTypes())
  }

  /**
   * Returns the first ProjectSettings document; head throws NoSuchElementException if the project
   * has none.
   */
  def getSettings(): ProjectSettings = {
    val projectDocuments = new mutable.ListBuffer[ProjectSettings]
    for (settings <- project.getProjectDocuments) {
      if (settings.isInstanceOf[ProjectSettings]) projectDocuments += settings.asInstanceOf[ProjectSettings]
    }
    return projectDocuments.head
  }

  // Picks the profile named by the client if it is enabled, otherwise guesses one from the user agent.
   def getRule(s: String, s1: String): ClientProfile = {
    val settingsDoc = getSettings()
    val phoneProfile: ClientProfile = settingsDoc.readPhoneProfile
    val tabletProfile: ClientProfile = settingsDoc.readTabletProfile
    val desktopProfile: ClientProfile = settingsDoc.readDesktopProfile

    // An explicit "desktop" request is honoured even though only phone and tablet check
    // readEnabled.
    if (!("" == s1)) {
      if (phoneProfile.readEnabled && "phone".equalsIgnoreCase(s1)) {
        return phoneProfile
      }
      if (tabletProfile.readEnabled && "tablet".equalsIgnoreCase(s1)) {
        return tabletProfile
      }
      if ("desktop".equalsIgnoreCase(s1)) {
        return desktopProfile
      }
    }
    // The phone pattern is tried first. With the defaults, "Android ... Mobile" matches phone,
    // while an Android agent without "Mobile" only matches the tablet pattern "Android".
    if (Pattern.compile(configuration.getValue(SessionDataKeys.phoneAgentPattern)).matcher(s).find) return if (phoneProfile.readEnabled) phoneProfile else if (tabletProfile.readEnabled) tabletProfile else desktopProfile
    if (Pattern.compile(configuration.getValue(SessionDataKeys.tabletAgentPattern)).matcher(s).find) return if (tabletProfile.readEnabled) tabletProfile else if (phoneProfile.readEnabled) phoneProfile else desktopProfile
    desktopProfile
  }

  override final def setModelStore(store: ProjectModelStore): Unit = {
    // runtime must already be set, since the main component is read from it.
    modelStore = store
    project = modelStore.getProject
    localComponent = runtime.getMainComponent
    // Keyed by qualified name; toMap keeps the last page when two share a name.
    modulesByName = localComponent.store.getModules.flatMap{x => x.getDocuments(classOf[ToplevelWidgetDocument]) map { y => (y.getQualifiedName, y) }}.toMap

    val settingsDoc = getSettings()

    // Must run after localComponent is assigned, because it walks the component's modules.
    collectDocuments(settingsDoc)

    for (moduleName <- settingsDoc.readActiveModules) {
      knownValues = knownValues + moduleName
    }
    // configuration is only assigned here, so getRule needs this method to have run first.
    configuration = runtime.getConfiguration
    configuration.registerConfigurationSetting(SessionDataKeys.phoneAgentPattern, "Android.*Mobile|iPhone|iPod|BlackBerry")
    configuration.registerConfigurationSetting(SessionDataKeys.tabletAgentPattern, "Android|iPad")
  }

  private def collectDocuments(settings: ProjectSettings): Unit = {
    // Starts empty on each call; a menu shared by several profiles is stored once by the Set.
    collectedDocuments = Set.empty
    collectedDocuments = collectedDocuments + settings.readDesktopProfile.readMenu
    collectedDocuments = collectedDocuments + settings.readTabletProfile.readMenu
    collectedDocuments = collectedDocuments + settings.readPhoneProfile.readMenu
    for(module <- localComponent.store.getModules) {
      for (itemCollection <- module.getDocuments(classOf[ItemCollectionDocument])) {
        collectedDocuments = collectedDocuments + itemCollection.getItems
      }
    }
  }

  final def executeMicroflow(session: ISession, microflow: Microflow): Unit = {
    val requestType = session.getData.get(SessionDataKeys.deviceType).asInstanceOf[DeviceType]
    // Without a device type in the session, currentDeviceType is left unchanged.
    if (requestType != null) {
      val deviceTypes = localComponent.schemeManager.getEnumeration("System.DeviceType")
      val value: IMetaEnumValue = deviceTypes.getEnumValues.get(requestType.enumName)
      microflow.getScope.setVariable("currentDeviceType", value)
    }
  }

  final def reloadProject() {
    // The index is built first because SchemaRegistry.build takes it as input.
    schemaCache = new ModuleIndex(this).indexModules(modulesByName.values)
    schemaById = AttributePathMapFactory.MODULE$.createPathMap(this, localComponent.core, schemaCache)
    val modelContext: ReportDefinitionLoader = new ReportDefinitionLoader(localComponent, seqAsJavaList(modulesByName.values.toList))

    // Prepared before the request handler is created with it and registered under "xas/".
    modelContext.loadReports()

    appRequestHandler = new ClientRequestHandler(runtime, localComponent, this, modelContext)
    runtime.addRequestHandler("file", new FileDocumentRequestHandler(localComponent))
    runtime.addRequestHandler("xas/", appRequestHandler)
  }

}

object WebUiModule {
  /**
   * Created eagerly once; instance() always returns this same object.
   */
  private val module = new WebUiModule

  def instance(): WebUiModule = module
}
