/*
 * Contract for the runtime host that the web UI layer depends on. It supplies the runtime,
 * configuration, logging, model store and project, and looks up pages, menus, schema holders,
 * indexed elements and client profiles. It also carries lifecycle calls (initialize, activate and
 * reloadProject) and setters for the log manager, runtime and model store.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.core.component.MxRuntime
import com.dravivo.logging.ILogManager
import com.dravivo.m2ee.api.IMxRuntime
import com.dravivo.model.projects.ModelProject
import com.dravivo.modelstorage.ProjectModelStore
import com.dravivo.modules.microflowengine.microflow.Microflow
import com.dravivo.systemwideinterfaces.core.ISession

trait RuntimeHost {

  def getRuntime: MxRuntime

  def setLogManager(logMgr: ILogManager)

  def setRuntime(runtime: IMxRuntime)

  def setDeviceTypeVariable(session: ISession, microflow: Microflow)

  def setModelStore(projectModelStore: ProjectModelStore)

  def addWidgetType(widgetId: String)

  def getClientProfile(userAgent: String, profileName: String): ClientProfile

  def getSchemaHolder(uuid: UUID): SchemaHolder

  def getConfiguration: com.dravivo.core.conf.Configuration

  /**
   * The microflow action factory accepts only a PopupWindowSettings result and rejects anything
   * else.
   */
  def findPage(name: String): ToplevelWidgetDocument

  def getIndexedElement(uuid: UUID): IndexedElement

  def getActiveModuleNames: Set[String]

  def getLogNode(logNode: String): com.dravivo.logging.ILogNode

  def getWidgetTypes: Set[String]

  def getModelProject: ModelProject

  def getModelStore: ProjectModelStore

  def getPagesByName: Map[String, ToplevelWidgetDocument]

  def getMenus: Set[Menu]

  def initialize

  def activate

  def getSettings: ProjectSettings

  def reloadProject

  def getLogManager: ILogManager

  def getRootLogNode: com.dravivo.logging.ILogNode

  def getClientSettings: AnyRef

  def getClientFeatures: AnyRef
}
