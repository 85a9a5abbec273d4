/*
 * Runtime host for the web UI: it keeps the runtime, log manager and model store handed to it,
 * builds lookup tables of pages, menus, active modules, indexed elements and schema holders from
 * the project model, and registers request handlers. Setup depends on order: setRuntime must
 * precede setModelStore, which reads the runtime's main component and configuration, and
 * setModelStore must precede reloadProject, which indexes the collected pages and installs the
 * file and xas/ handlers. Until those calls run, the map fields are null and lookups such as
 * findPage or getSchemaHolder fail. The companion object holds one shared instance.
 */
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

class WebUiModule extends RuntimeHost {
  private var logManager: ILogManager = _
  private var runtime: MxRuntime = _
  private var configuration: Configuration = _

  private var localComponent: LocalComponent = _
  private var appRequestHandler: ClientRequestHandler = _
  /**
   * Filled in setModelStore and never cleared, so a second call keeps earlier names.
   */
  var activeModuleNames: Set[String] = Set.empty
  /**
   * A Set, so registering the same widget id twice stores it once.
   */
  private var widgetTypes: Set[String] = Set.empty
  private var project: ModelProject = _
  private var modelStore: ProjectModelStore = _
  /**
   * Keyed by the qualified name of each ToplevelWidgetDocument across all modules; if two share a
   * name, toMap keeps the later one.
   */
  private var pagesByName: Map[String, ToplevelWidgetDocument] = _
  var menus: Set[Menu] = _
  /**
   * This map and elementsById are built only by reloadProject and stay null before it.
   */
  private var schemaById: Map[UUID, SchemaHolder] = _
  private var elementsById: mutable.Map[UUID, IndexedElement] = _

  def getRuntime() = runtime

  /**
   * Throws ClassCastException if the runtime given is not an MxRuntime.
   */
  override def setRuntime(newRuntime: IMxRuntime) =  {
    this.runtime = newRuntime.asInstanceOf[MxRuntime]
  }

  override def getConfiguration: Configuration = configuration

  override def addWidgetType(widgetId: String) =  {
    widgetTypes = widgetTypes + widgetId
  }

  def getActiveModuleNames() = activeModuleNames
  def getWidgetTypes() = widgetTypes

  def getModelProject(): ModelProject = project

  override def getModelStore(): ProjectModelStore = modelStore

  override def getPagesByName(): Map[String, ToplevelWidgetDocument] = pagesByName

  /**
   * Map apply, so an unknown name throws NoSuchElementException instead of returning null.
   */
  override def findPage(s: String): ToplevelWidgetDocument = pagesByName(s)

  override def getMenus = menus

  /**
   * Checks membership first so an unknown id surfaces as a WebUIException naming that id.
   */
  override def getSchemaHolder(uuid: UUID): SchemaHolder = {
    if (!schemaById.contains(uuid)) {
      throw new WebUIException("Received request with schema id '" + uuid + "' but this schema is unknown on the server.")
    }
    schemaById(uuid)
  }

  /**
   * Unlike getSchemaHolder, an unknown id throws NoSuchElementException.
   */
  override def getIndexedElement(uuid: UUID): IndexedElement = elementsById(uuid)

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
  override def getClientFeatures: AnyRef = getWidgetTypes

  override def getLogNode(s: String): ILogNode = logManager.getLogNode(s)

  def initialize: Unit = {

    // Like activate, needs setRuntime to have run, since runtime is null before it.
    runtime.registerModelClasses(ModelElementTypeRegistry.MODULE$.getElementClasses())
  }

  def activate = {
    runtime.registerMicroflowActionFactory(new MicroflowActionFactoryImpl(this), MicroflowActionTypes.MODULE$.getActionTypes())
  }

  /**
   * Rescans the project documents on each call and returns the first ProjectSettings found; head
   * throws NoSuchElementException if there is none.
   */
  def getSettings(): ProjectSettings = {
    val projectDocuments = new mutable.ListBuffer[ProjectSettings]
    for (settings <- project.getProjectDocuments) {
      if (settings.isInstanceOf[ProjectSettings]) projectDocuments += settings.asInstanceOf[ProjectSettings]
    }
    return projectDocuments.head
  }

  // Picks the profile named by the client if it is enabled, otherwise guesses one from the user agent.
   def getClientProfile(userAgent: String, profileName: String): ClientProfile = {
    val settingsDoc = getSettings()
    val phoneProfile: ClientProfile = settingsDoc.readPhoneProfile
    val tabletProfile: ClientProfile = settingsDoc.readTabletProfile
    val desktopProfile: ClientProfile = settingsDoc.readDesktopProfile

    // A non-empty name picks phone or tablet only if that profile is enabled and desktop always;
    // any other name, or null, falls through to user-agent matching.
    if (!("" == profileName)) {
      if (phoneProfile.readEnabled && "phone".equalsIgnoreCase(profileName)) {
        return phoneProfile
      }
      if (tabletProfile.readEnabled && "tablet".equalsIgnoreCase(profileName)) {
        return tabletProfile
      }
      if ("desktop".equalsIgnoreCase(profileName)) {
        return desktopProfile
      }
    }
    // The phone pattern is tried before the tablet one, so an Android Mobile agent counts as a
    // phone; if the phone profile is disabled, tablet is tried, then desktop.
    if (Pattern.compile(configuration.getValue(SessionDataKeys.phoneAgentPattern)).matcher(userAgent).find) return if (phoneProfile.readEnabled) phoneProfile else if (tabletProfile.readEnabled) tabletProfile else desktopProfile
    if (Pattern.compile(configuration.getValue(SessionDataKeys.tabletAgentPattern)).matcher(userAgent).find) return if (tabletProfile.readEnabled) tabletProfile else if (phoneProfile.readEnabled) phoneProfile else desktopProfile
    desktopProfile
  }

  /**
   * Order matters: project and localComponent must be set before getSettings and collectDocuments
   * read them, and runtime must already be set.
   */
  override final def setModelStore(store: ProjectModelStore): Unit = {
    modelStore = store
    project = modelStore.getProject
    localComponent = runtime.getMainComponent
    pagesByName = localComponent.store.getModules.flatMap{x => x.getDocuments(classOf[ToplevelWidgetDocument]) map { y => (y.getQualifiedName, y) }}.toMap

    val settingsDoc = getSettings()

    collectDocuments(settingsDoc)

    for (moduleName <- settingsDoc.readActiveModules) {
      activeModuleNames = activeModuleNames + moduleName
    }
    // configuration is only assigned here, so getClientProfile needs this method to have run first.
    configuration = runtime.getConfiguration
    // Registers the two user-agent pattern settings that getClientProfile and getClientSettings
    // read.
    configuration.registerConfigurationSetting(SessionDataKeys.phoneAgentPattern, "Android.*Mobile|iPhone|iPod|BlackBerry")
    configuration.registerConfigurationSetting(SessionDataKeys.tabletAgentPattern, "Android|iPad")
  }

  /**
   * Resets menus, then adds the menu of each of the three client profiles and getItems of every
   * ItemCollectionDocument in every module; as a Set, equal entries collapse into one.
   */
  private def collectDocuments(settings: ProjectSettings): Unit = {
    menus = Set.empty
    menus = menus + settings.readDesktopProfile.readMenu
    menus = menus + settings.readTabletProfile.readMenu
    menus = menus + settings.readPhoneProfile.readMenu
    for(module <- localComponent.store.getModules) {
      for (itemCollection <- module.getDocuments(classOf[ItemCollectionDocument])) {
        menus = menus + itemCollection.getItems
      }
    }
  }

  /**
   * Reads the session's DeviceType, finds the System.DeviceType enum value under its enumName and
   * sets it as currentDeviceType in the microflow scope; with no device type stored, the scope is
   * left unchanged.
   */
  final def setDeviceTypeVariable(session: ISession, microflow: Microflow): Unit = {
    val deviceType = session.getData.get(SessionDataKeys.deviceType).asInstanceOf[DeviceType]
    if (deviceType != null) {
      val deviceTypes = localComponent.schemeManager.getEnumeration("System.DeviceType")
      val value: IMetaEnumValue = deviceTypes.getEnumValues.get(deviceType.enumName)
      microflow.getScope.setVariable("currentDeviceType", value)
    }
  }

  /**
   * Needs setModelStore first for pagesByName and localComponent; each call rebuilds the index and
   * schema maps and registers handlers under the same names again.
   */
  final def reloadProject() {
    // The index is built first because AttributePathMapFactory.createPathMap takes it as input.
    elementsById = new ModuleIndex(this).indexModules(pagesByName.values)
    schemaById = AttributePathMapFactory.MODULE$.createPathMap(this, localComponent.core, elementsById)
    // Report definitions come from the same pages, passed as a Java list.
    val reportLoader: ReportDefinitionLoader = new ReportDefinitionLoader(localComponent, seqAsJavaList(pagesByName.values.toList))

    reportLoader.loadReports()

    // The client handler receives the loader only after loadReports has run.
    appRequestHandler = new ClientRequestHandler(runtime, localComponent, this, reportLoader)
    runtime.addRequestHandler("file", new FileDocumentRequestHandler(localComponent))
    runtime.addRequestHandler("xas/", appRequestHandler)
  }

}

object WebUiModule {
  /**
   * Built when the object is first accessed; instance returns this same module on each call.
   */
  private val module = new WebUiModule

  def instance(): WebUiModule = module
}
