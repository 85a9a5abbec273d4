/*
 * Web UI service that caches the application model for request handling. The runtime and log
 * manager are injected; setModelStore then indexes module pages by qualified name, collects
 * templates and known paths and registers the device-detection settings. initRequestHandlers
 * builds the schema maps and installs the file and xas/ handlers, and refreshPages rebuilds the
 * page index and schema maps when the model changes. getLayout picks a phone, tablet or desktop
 * layout from an explicit device type or by matching the name against the configured patterns.
 */
package com.dravivo

import java.util.UUID

import collection.JavaConverters._
import com.dravivo.core.component.{LocalComponent, MxRuntime}
import com.dravivo.core.conf.Configuration
import com.dravivo.logging.{ILogManager, ILogNode}
import com.dravivo.m2ee.api.IMxRuntime
import com.dravivo.model.projects.ModelProject
import com.dravivo.modelstorage.ProjectModelStore
import com.dravivo.modules.microflowengine.microflow.Microflow
import com.dravivo.systemwideinterfaces.core.ISession

import java.util.regex.Pattern
import com.dravivo.webui.WebUIException
import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumValue

private[dravivo] object WebUIManager {
  def getInstance(): WebUIManager = WebUIManagerHolder.get
}

private[dravivo] class WebUIManager extends WebUIService {

  private[this] var logManager: ILogManager = _
  private[this] var runtime: MxRuntime = _
  private[this] var configuration: Configuration = _
  private[this] var component: LocalComponent = _
  private[this] var xasHandler: XasHandler = _

  private[this] var pageKeys: Set[String] = Set.empty
  /**
   * Each addRegisteredPath call replaces this immutable set; adding a path already present leaves
   * it unchanged.
   */
  private[this] var registeredPathKeys: Set[String] = Set.empty

  private[this] var project: ModelProject = _
  private[this] var modelStore: ProjectModelStore = _

  /**
    * All module pages, by qualified name
    *
    * Recreated on module store change
    */
  private[this] var pagesByName: Map[String, ModulePage] = _

  /**
    * Set of registered client templates
    *
    * Rebuilt on module store change
    */
  private[this] var templates: Set[Template] = _

  /**
    * Schemas by schema id
    *
    * Recreated on module store change
    */
  private[this] var schemasById: Map[UUID, Schema] = _

  /**
    * Schema cache entries by schema id
    *
    * Rebuilt on module store change
    */
  private[this] var schemaMap: scala.collection.mutable.Map[UUID, SchemaCacheEntry] = _

  private def getLogManagerField(): ILogManager = logManager

  private def assignLogManager(value: ILogManager): Unit = logManager = value

  private def getMxRuntime(): MxRuntime = runtime

  private def setRuntime(value: MxRuntime): Unit = runtime = value

  private def getConfig(): Configuration = configuration

  private def setConfig(value: Configuration): Unit = configuration = value

  private def getComponent(): LocalComponent = component

  private def setComponent(value: LocalComponent): Unit = component = value

  private def getXasHandler(): XasHandler = xasHandler

  private def setXasHandler(value: XasHandler): Unit = xasHandler = value

  private[dravivo] def getKnownPathSet(): Set[String] = pageKeys

  private[dravivo] def setKnownPaths(value: Set[String]): Unit = pageKeys = value

  private[this] def getRegisteredPathSet(): Set[String] = registeredPathKeys

  private[this] def setRegisteredPaths(value: Set[String]): Unit = registeredPathKeys = value

  private[this] def getProjectRef(): ModelProject = project

  private[this] def setProject(value: ModelProject): Unit = project = value

  private[this] def getModelStoreRef(): ProjectModelStore = modelStore

  private[this] def assignModelStore(value: ProjectModelStore): Unit = modelStore = value

  private[this] def getPagesByNameRef(): Map[String, ModulePage] = pagesByName

  private[this] def setPagesByName(value: Map[String, ModulePage]): Unit = pagesByName = value

  private[dravivo] def getTemplateSet(): Set[Template] = templates

  private[dravivo] def setTemplates(value: Set[Template]): Unit = templates = value

  private[this] def getSchemasByIdRef(): Map[UUID, Schema] = schemasById

  private[this] def setSchemasById(value: Map[UUID, Schema]) = schemasById = value

  private[this] def getSchemaMapRef(): scala.collection.mutable.Map[UUID, SchemaCacheEntry] = schemaMap

  private[this] def setSchemaMap(value: scala.collection.mutable.Map[UUID, SchemaCacheEntry]): Unit = schemaMap = value

  def getRuntime(): MxRuntime = getMxRuntime()

  def getConfiguration2(): Configuration = getConfig()

  override def addRegisteredPath(path: String): Unit = setRegisteredPaths(getRegisteredPathSet() + path)

  def getKnownPaths(): Set[String] = getKnownPathSet()

  def getRegisteredPaths(): Set[String] = getRegisteredPathSet()

  def getModelProject(): ModelProject = getProjectRef()

  def getModelStore(): ProjectModelStore = getModelStoreRef()

  override def getPagesByName(): Map[String, ModulePage] = getPagesByNameRef()

  /**
   * Uses Scala Map apply, so an unknown name throws NoSuchElementException rather than returning
   * null.
   */
  override def getPage(name: String): ModulePage = getPagesByName()(name)

  override def getTemplates(): Set[Template] = getTemplateSet()

  /**
   * Unlike getSchemaCacheEntry, an unknown id raises a WebUIException that names the id.
   */
  def getSchema(id: UUID): Schema =
    if (getSchemasByIdRef().contains(id)) getSchemasByIdRef()(id)
    else
      throw new WebUIException(
        s"Received request with schema id '$id' but this schema is unknown on the server.")

  /**
   * Throws NoSuchElementException for an unknown id; schemaMap stays null until
   * initRequestHandlers or refreshPages has run.
   */
  override def getSchemaCacheEntry(id: UUID): SchemaCacheEntry = getSchemaMapRef()(id)

  /**
   * Overloads the private setter; the cast throws ClassCastException if the runtime is not an
   * MxRuntime.
   */
  override def setRuntime(runtime: IMxRuntime): Unit = setRuntime(runtime.asInstanceOf[MxRuntime])

  override def registerModelClasses2(): Unit = {
    getMxRuntime().registerModelClasses(ModelClassRegistry.getModelClasses())
  }

  override def registerMicroflowActions(): Unit = {
    getMxRuntime().registerMicroflowActionFactory(new WebUIMicroflowActions(this), MicroflowActionFactory.get())
  }

  /**
   * Returns the first project document that is an AppDocument; head throws if there is none.
   */
  override def getAppDocument(): AppDocument = {
    getProjectRef().getProjectDocuments.asScala
      .collect { case doc: AppDocument => doc }
      .head
  }

  /**
   * An explicit deviceType wins when it names an enabled layout, and desktop is always accepted;
   * otherwise the name is matched against the configured patterns. With the default patterns,
   * deviceType "" and name "Mozilla (iPad)" skip the first block, miss the phone pattern and match
   * "Android|iPad", which returns the tablet layout if it is enabled.
   */
  override def getLayout(name: String, deviceType: String): Layout = {
    val appDoc = getAppDocument()

    val phoneLayout = appDoc.getPhoneLayout
    val tabletLayout = appDoc.getTabletLayout
    val desktopLayout = appDoc.getDesktopLayout

    // A phone or tablet request whose layout is disabled falls through to pattern matching rather
    // than going straight to desktop.
    if (deviceType != "") {
      if (phoneLayout.isEnabled && "phone".equalsIgnoreCase(deviceType)) {
        return phoneLayout
      }

      if (tabletLayout.isEnabled && "tablet".equalsIgnoreCase(deviceType)) {
        return tabletLayout
      }

      if ("desktop".equalsIgnoreCase(deviceType)) {
        return desktopLayout
      }
    }

    // The phone pattern is tested first, so names matching "Android.*Mobile" count as phone even
    // though they also match the tablet pattern; each pattern is compiled again on every call.
    if (Pattern
          .compile(getConfig().getValue(DeviceSettingKeys.androidKey))
          .matcher(name)
          .find()) {
      // Falls back to tablet, then desktop, when the phone layout is disabled.
      return (if (phoneLayout.isEnabled) phoneLayout else if (tabletLayout.isEnabled) tabletLayout else desktopLayout)
    }

    if (Pattern
          .compile(getConfig().getValue(DeviceSettingKeys.tabletKey))
          .matcher(name)
          .find()) {
      return (if (tabletLayout.isEnabled) tabletLayout else if (phoneLayout.isEnabled) phoneLayout else desktopLayout)
    }

    desktopLayout
  }

  /**
   * Needs setRuntime first, because the main component comes from the runtime. The component must
   * be set before the page index and loadModel, which both read component.store, and the device
   * patterns are registered last, so getLayout depends on this having run.
   */
  final override def setModelStore(modelStore: ProjectModelStore): Unit = {
    assignModelStore(modelStore)
    setProject(getModelStore().getProject)
    setComponent(getMxRuntime().getMainComponent())
    // Pairs each page's qualified name with the page; if two pages share a name, toMap keeps the
    // later one.
    setPagesByName(
      (for {
        module        <- component.store.getModules.asScala
        modulePages   = module.getDocuments(classOf[ModulePage]).asScala
        qualifiedName = modulePages.map(page => page.getQualifiedName)
        modulePage    <- qualifiedName zip modulePages
      } yield modulePage).toMap)
    val appDocument = getAppDocument()
    loadModel(appDocument)
    // Adds each module entry of the app document to the known paths; this set only grows, because
    // nothing here clears it.
    appDocument.getModules.asScala.foreach { path =>
      setKnownPaths(getKnownPathSet() + path)
    }
    setConfig(getMxRuntime().getConfiguration())
    getConfig().registerConfigurationSetting(DeviceSettingKeys.androidKey, "Android.*Mobile|iPhone|iPod|BlackBerry")
    getConfig().registerConfigurationSetting(DeviceSettingKeys.tabletKey, "Android|iPad")
  }

  /**
   * Reads modules from the new store's project instead of component.store and rebuilds only the
   * page index and schema maps; templates, known paths and the project field keep the values from
   * setModelStore.
   */
  final def refreshPages(modelStore: ProjectModelStore): Unit = {
    getLogNode.debug("Updating pages according to new application model.")
    assignModelStore(modelStore)
    setPagesByName(
      (for {
        module        <- getModelStore().getProject.getModules.asScala
        modulePages   = module.getDocuments(classOf[ModulePage]).asScala
        qualifiedName = modulePages.map(page => page.getQualifiedName)
        modulePage    <- qualifiedName zip modulePages
      } yield modulePage).toMap
    )
    // Cache entries must exist before SchemaMapBuilder builds schemas from them, so these two
    // steps must stay in this order.
    setSchemaMap(new TemplateRegistrar(this).register(getPagesByNameRef().values))
    setSchemasById(SchemaMapBuilder.build(this, component.core, getSchemaMapRef()))
    getLogNode.info("Updated pages according to new application model.")
  }

  private[this] def loadModel(appDoc: AppDocument): Unit = {
    // Starts from an empty set, so a second call drops templates from the previous model; the Set
    // also merges duplicates.
    setTemplates(Set.empty)

    setTemplates(getTemplateSet() + appDoc.getDesktopLayout.getPath)
    setTemplates(getTemplateSet() + appDoc.getTabletLayout.getPath)
    setTemplates(getTemplateSet() + appDoc.getPhoneLayout.getPath)

    for {
      module   <- component.store.getModules.asScala
      document <- module.getDocuments(classOf[TemplateDocument]).asScala
    } setTemplates(getTemplateSet() + document.getTemplate)
  }

  final override def setMicroflowDeviceType(session: ISession, microflow: Microflow): Unit = {
    val deviceSession: DeviceTypeHolder =
      // The session entry may be absent and the result null, in which case no variable is set.
      session.getData.get(DeviceSettingKeys.sessionKey).asInstanceOf[DeviceTypeHolder]

    if (deviceSession != null) {
      // The stored index picks the value by its position in the System.DeviceType enumeration's
      // value list.
      val deviceType: IMetaEnumValue = component.schemeManager
        .getEnumeration("System.DeviceType")
        .getEnumValues
        .get(deviceSession.index)
      microflow.getScope.setVariable("currentDeviceType", deviceType)
    }
  }

  /**
   * Relies on setModelStore having filled pagesByName and component; the collector gathers its
   * templates before the XasHandler that receives it is created.
   */
  final override def initRequestHandlers(): Unit = {
    setSchemaMap(new TemplateRegistrar(this).register(getPagesByNameRef().values))
    setSchemasById(SchemaMapBuilder.build(this, component.core, getSchemaMapRef()))
    val collector = new TemplateSetCollector(component, getPagesByNameRef().values.toList.asJava)
    collector.collect()
    setXasHandler(new XasHandler(getMxRuntime(), component, this, collector))
    getMxRuntime().addRequestHandler("file", new FileRequestHandler(component, this))
    getMxRuntime().addRequestHandler("xas/", getXasHandler())
  }

  override def setLogManager(value: ILogManager): Unit = assignLogManager(value)

  override def getLogManager(): ILogManager = getLogManagerField()

  /**
   * Each call asks the log manager for the node named WebUI, so setLogManager must have run first.
   */
  override def getLogNode(): ILogNode = getLogManagerField().getLogNode("WebUI")

  override def getLogNode2(name: String): ILogNode = getLogManagerField().getLogNode(name)
}
