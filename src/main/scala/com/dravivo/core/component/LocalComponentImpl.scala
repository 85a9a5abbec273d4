/*
 * Builds and wires together the services of one main component: configuration, action registry,
 * core, license, sessions, schema, object cache, microflow engine, debugger, connection bus,
 * synchronization and file processing. The services are created in field order, so each may use
 * the ones declared above it. The data store is handled in a fixed sequence: validateDataStore,
 * optionally DDL execution, then initialize, which opens the connection bus and sets up the
 * identifier pool. checkAdmin1Password refuses to continue when an administrator account still
 * uses the password "1" in acceptance or production mode.
 */
package com.dravivo.core.component

import com.dravivo.core.actionmanagement.{ActionManager, ActionRegistry}
import com.dravivo.{ActionFactory, ActionLogs, ConnectionBus, ConnectionSettings, ObjectCacheImpl, SynchronizationHandler}
import com.dravivo.core.CoreException
import com.dravivo.core.cache.MxObjectCache
import com.dravivo.core.objectmanagement._
import com.dravivo.core.objectmanagement.member.DravivoHashString
import com.dravivo.core.session.SessionManager
import com.dravivo.core.util.license.LicenseUtil
import com.dravivo.m2ee.api.AdminException
import com.dravivo.modelstorage.{ComponentModelStore, ProjectModelStore}
import com.dravivo.modules.microflowengine.MicroflowEngineModule
import com.dravivo.modules.microflowengine.debugger.Debugger
import com.dravivo.modules.microflowengine.debugger.internal.DebuggerImpl
import com.dravivo.systemwideinterfaces.SystemModuleConstants
import org.json.{JSONArray, JSONException, JSONObject}

import scala.collection.JavaConversions._
import scala.collection.JavaConverters._
import scala.collection.mutable.ListBuffer

/**
 * The object cache and the configuration come from _runtime, and the runtime, project store and
 * model store passed in are handed on to the services that take this component.
 */
class LocalComponentImpl(_runtime: MxRuntime, val _projectStore: ProjectModelStore, val _store: ComponentModelStore, connectionSettings: ConnectionSettings) extends LocalComponent {
  private val _configuration = runtime.getConfiguration
  private val _actionRegistry = new ActionRegistry(_runtime)
  private val _core: ICore = new InternalCore(this)
  private val _licenseUtil = LicenseUtil.getInstance(_core)
  private val _actionFactory = new ActionFactory(this, _actionRegistry)
  private val _sessionManager = new SessionManager(this, _configuration)
  /**
   * The scheme manager is given a sudo context, so _sessionManager must be created before it.
   */
  private val _schemeManager: SchemeManager = new SchemeManagerImpl(this, _sessionManager.createSudoContext)
  private val _mxObjectCache: MxObjectCache = new ObjectCacheImpl(this, _configuration, _runtime.getActorSystem)
  private val _microflowEngine = new MicroflowEngineModule()
  /**
   * The debugger wraps the microflow engine, so _microflowEngine must be created first.
   */
  private val _debugger = new DebuggerImpl(this, _microflowEngine)
  private val _i18nModule = runtime.getI18NModule

  private val _actionManager = new ActionManager(this, 10)
  private val _connectionBus = new ConnectionBus(this, connectionSettings)
  private val _synchronization = new SynchronizationHandler(_projectStore.inDevelopment, this)
  private val logger = runtime.getLogger(ActionLogs.component)
  private val _fileProcessor = new FileProcessor(this)
  /**
   * Stays null until initialize() has run, so identifierPool returns null before that.
   */
  private var _identifierPool: IdentifierPool = null

  def configuration = _configuration
  def actionRegistry = _actionRegistry
  def core = _core
  def licenseUtil = _licenseUtil
  def actionFactory = _actionFactory
  def sessionManager = _sessionManager
  def schemeManager = _schemeManager
  def mxObjectCache = _mxObjectCache
  def microflowEngine = _microflowEngine
  def debugger: Debugger = _debugger
  def i18nModule = _i18nModule

  def actionManager = _actionManager
  def connectionBus = _connectionBus
  def synchronization = _synchronization
  def identifierPool = _identifierPool
  def projectStore = _projectStore
  def store = _store
  def runtime = _runtime
  def fileProcessor = _fileProcessor

  def name = store.getComponentName
  def isMainComponent = true

  /**
   * Initializes the scheme manager, prepares the bus, and returns the bus's validation result,
   * which getDDLCommandList also reads.
   */
  def validateDataStore = {
    _schemeManager.initialize()
    _connectionBus.prepare()
    _connectionBus.validation()
  }

  /**
   * Bus entity identifiers are only available after open(), so they are registered before the
   * IdentifierPool is built.
   */
  def initialize() {
    initializeConnectionBus()
    _schemeManager.registerEntityIdentifiers(_connectionBus.entityIdentifiers)
    _identifierPool = new IdentifierPool(this)
  }

  private def initializeConnectionBus() {
    try {
      _connectionBus.open()
    }
    catch {
      // The bus is shut down before rethrowing, so a failed open leaves nothing half-open, and the
      // cause is kept inside the AdminException.
      case e: Exception => {
        rollbackConnectionBusInitialization()
        throw new AdminException("Initializing the ConnectionBus failed.", e)
      }
    }
  }

  private def rollbackConnectionBusInitialization() {
    _connectionBus.shutdown()
  }

  override def getDDLCommandList = _connectionBus.validation.getDDLCommandList

  /**
   * Any failure is rethrown as an AdminException with the action label "Execute DDL commands" and
   * code 1.
   */
  override def executeDDLCommands() {
    try {
      logger.debug("Executing DDL commands for component " + name + "...")
      _connectionBus.executeDDL(core)
      logger.debug("Finished executing DDL commands for component " + name)
    }
    catch {
      case e: Exception => {
        throw new AdminException("Executing DDL commands for component " + name + " failed.",
          "Execute DDL commands", 1, e)
      }
    }
  }

  def getCurrentDDLCommand = _connectionBus.currentDDLCommand

  def createSystemContext = _core.createSystemContext

  /**
   * Runs only in ACCEPTANCE or PRODUCTION mode and does nothing in any other mode.
   */
  override def checkAdmin1Password() {
    val dtapMode = _configuration.getDTAPMode
    if ((dtapMode eq InternalCore.Mode.ACCEPTANCE) || (dtapMode eq InternalCore.Mode.PRODUCTION)) {
      try {
        // Check whether there are admin users with password '1'
        val adminUserRoleName = _configuration.getAdminUserRoleName
        val context = sessionManager.createSudoContext
        // The escaped query fills the placeholders with the user, user-roles, user-role and
        // role-name constants and the configured admin role name, and selects users that hold that
        // role.
        val list = _core.retrieveXPathQueryEscaped(context, "//%s[%s/%s/%s='%s']", SystemModuleConstants.USER, SystemModuleConstants.USER_ROLES, SystemModuleConstants.USER_ROLE, SystemModuleConstants.USER_ROLE_NAME, adminUserRoleName)
        val buffer = ListBuffer[String]()
        for (user <- list) {
          // The stored hash is checked against "1", and only the names of users that match are
          // collected.
          if (user.getMember(context, SystemModuleConstants.USER_PASSWORD).asInstanceOf[DravivoHashString].verifyValue(context, "1")) {
            buffer.add(user.getMember(context, SystemModuleConstants.USER_NAME).parseValueToString(context))
          }
        }
        if (buffer.size > 0) {
          val builder = StringBuilder.newBuilder
          builder.append("Using password '1' for a user with administrator user roles is not allowed. ")
          builder.append("The following admin users have password 1: [")
          builder.append(buffer.mkString(", "))
          builder.append("].")
          // The same text logged here becomes the exception message below.
          logger.error(builder)
          val feedback = new JSONObject()
          try {
            feedback.put("users", new JSONArray(buffer.asJava))
          }
          catch {
            // If the JSON feedback cannot be built, the exception is thrown with the JSON error
            // added to the message and without feedback.
            case e: JSONException => {
              builder.append(" Also, the Feedback JSONObject could not be created: ").append(e.getMessage)
              throw new AdminException(builder.toString)
            }
          }
          // Code 5 carries a JSON object whose "users" array lists the offending user names.
          throw new AdminException(builder.toString, 5, feedback)
        }
      }
      catch {
        // CoreExceptions from the query or the member access are wrapped with a generic
        // check-failure message.
        case e: CoreException => {
          throw new AdminException("An error occurred during administrator/1 password check", e)
        }
      }
    }
  }
}
