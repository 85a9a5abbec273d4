/*
 * Declares the services and lifecycle operations one component exposes to the rest of the runtime.
 * These include the runtime, configuration, caches, action and session management, the microflow
 * engine and debugger, model stores, and database schema handling. Other code takes a
 * LocalComponent instead of reaching each service on its own. For example, ChangeObjectAction
 * reads mxObjectCache and actionManager from it and hands the component on to applyChange.
 */
package com.dravivo.core.component

import com.dravivo.{
  ActionFactory,
  ConnectionBus,
  DataStoreValidation,
  SynchronizationHandler
}
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.CurrentSQLCommand

import com.dravivo.core.actionmanagement.ActionManager
import com.dravivo.core.actionmanagement.ActionRegistry
import com.dravivo.core.cache.MxObjectCache
import com.dravivo.core.conf.Configuration
import com.dravivo.core.objectmanagement.FileProcessor
import com.dravivo.core.objectmanagement.IdentifierPool
import com.dravivo.core.objectmanagement.SchemeManager
import com.dravivo.core.session.SessionManager
import com.dravivo.core.util.license.LicenseUtil

import com.dravivo.modelstorage.ComponentModelStore
import com.dravivo.modelstorage.ProjectModelStore
import com.dravivo.modelstorage.i18n.I18NProcessor

import com.dravivo.modules.microflowengine.MicroflowEngineModule
import com.dravivo.modules.microflowengine.debugger.Debugger
import com.dravivo.systemwideinterfaces.core.IContext

trait LocalComponent {
  def runtime: MxRuntime
  def configuration: Configuration
  def actionRegistry: ActionRegistry
  def core: ICore
  def licenseUtil: LicenseUtil
  def actionFactory: ActionFactory
  def sessionManager: SessionManager
  def schemeManager: SchemeManager
  def mxObjectCache: MxObjectCache
  def microflowEngine: MicroflowEngineModule
  def debugger: Debugger
  def i18nModule: I18NProcessor
  def actionManager: ActionManager
  def connectionBus: ConnectionBus
  def synchronization: SynchronizationHandler
  def identifierPool: IdentifierPool
  def store: ComponentModelStore
  def projectStore: ProjectModelStore
  def fileProcessor: FileProcessor
  def name: String
  def isMainComponent: Boolean
  def validateDataStore: DataStoreValidation

  def initialize: Unit

  /**
   * These three together cover the DDL work: listing the statements, running them, and reporting
   * the one currently being executed.
   */
  def getDDLCommandList: java.util.List[String]
  def executeDDLCommands: Unit
  def getCurrentDDLCommand: CurrentSQLCommand

  /**
   * Returns a new IContext for work run on the component's behalf rather than a user session.
   */
  def createSystemContext: IContext

  def checkAdmin1Password: Unit
  
}
