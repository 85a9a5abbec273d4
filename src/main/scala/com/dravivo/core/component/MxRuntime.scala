/*
 * Contract of the runtime that hosts components, covering model class and microflow action factory
 * registration, request handlers, loggers, configuration, i18n, the actor system, lifecycle
 * (start, DDL handling, shutdown) and tracking of running executions. LocalComponentImpl reads its
 * configuration, i18n processor, logger and actor system through this contract.
 */
package com.dravivo.core.component

import java.lang.ref.WeakReference
import java.util.Date
import java.util
import java.util.UUID

import akka.actor.ActorSystem
import com.dravivo.core.conf.Configuration
import com.dravivo.core.session.ActionDispatching
import com.dravivo.externalinterface.connector.{MxRuntimeConnector, RequestHandler}
import com.dravivo.logging.{ILogNode, LogSubscriber}
import com.dravivo.m2ee.api.{AdminException, IMxRuntime}
import com.dravivo.model.microflows.ModelMicroflowAction
import com.dravivo.model.projects.ModelProject
import com.dravivo.modelstorage.{ModelElement, ProjectModelStore}
import com.dravivo.modelstorage.i18n.I18NProcessor
import com.dravivo.modules.microflowengine.actions.MicroflowActionFactory
import com.dravivo.systemwideinterfaces.core.{IContext, ISession}
import org.osgi.service.event.EventAdmin

trait MxRuntime extends IMxRuntime {
  /**
   * Takes a map from name to the model element class to register under it.
   */
  def registerModelClasses(classNameMap: util.Map[String, Class[_ <: ModelElement]])
  def registerMicroflowActionFactory(factory: MicroflowActionFactory, actionClasses: util.Set[Class[_ <: ModelMicroflowAction]])
  /**
   * Returns the factory registered for the given action class through
   * registerMicroflowActionFactory.
   */
  def getMicroflowActionFactory(actionClass: Class[_ <: ModelMicroflowAction]): MicroflowActionFactory
  def addRequestHandler(path: String, handler: RequestHandler)
  @throws(classOf[AdminException])
  def startHsqldbGUI()
  def getLogger(name: String): ILogNode
  def getStartupDateTime: Date
  def getConfiguration: Configuration
  def getXASId: UUID
  def getStatus: IMxRuntime.RuntimeState
  def getModelProjectStore: ProjectModelStore
  def getI18NModule: I18NProcessor
  def getMode: InternalCore.Mode
  def about: util.Map[String, String]
  def getAboutText: String
  def getConnector: MxRuntimeConnector
  def registerLogSubscriber(subscriber: LogSubscriber)
  /**
   * Executions are tracked through weak references to their contexts, and removeExecutionContext
   * takes such a reference back out.
   */
  def addExecutionContext(context: WeakReference[IContext])
  def removeExecutionContext(context: WeakReference[IContext])
  def getCurrentExecutions: util.Set[WeakReference[_ <: IContext]]
  /**
   * Same as the version above, narrowed to the executions of one session.
   */
  def getCurrentExecutions(session: ISession): util.Set[WeakReference[_ <: IContext]]
  def getExecutionContext(name: String): IContext
  def getEventAdmin: EventAdmin
  def getActionDispatching: ActionDispatching
  /**
   * Both DDL methods below appear in LocalComponentImpl with the same signatures, where they
   * delegate to the connection bus.
   */
  def bundleComponentLoaded()
  def getMainComponent: LocalComponent
  def getDDLCommandList: util.List[String]
  @throws(classOf[AdminException])
  def executeDDLCommands()
  def notifyLowOnResources()
  def shutdown()
  @throws(classOf[AdminException])
  def start(project: ModelProject)
  def getActorSystem: ActorSystem
}
