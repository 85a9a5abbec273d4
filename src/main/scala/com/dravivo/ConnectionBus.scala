package com.dravivo

import java.{util => ju}

import com.dravivo.connectionbus.{ConnectionBusImpl, ConnectionBusRuntimeException}
import com.dravivo.core.component.{ICore, LocalComponent}
import com.dravivo.core.impl.MxRuntimeImpl
import com.dravivo.queryparser.internal.QueryParserImpl
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.CurrentSQLCommand

import scala.collection.JavaConverters._

/**
 * The component's connection bus: its database, as the component starts and uses it. It runs the
 * connection bus (ConnectionBusImpl) with the runtime's log manager and a query parser: prepare
 * opens the connection pool (creating a built-in database that is not there yet) and compares the
 * database with the model; validation tells the DDL that brings it in step; open starts the bus for
 * requests once the database is in step.
 */
class ConnectionBus(component: LocalComponent, settings: ConnectionSettings) {
  private val bus = new ConnectionBusImpl
  private val logManager = component.runtime.asInstanceOf[MxRuntimeImpl].getLogManager
  bus.setLogManager(logManager)
  private val queryParser = new QueryParserImpl
  queryParser.setLogManager(logManager)
  bus.setQueryParser(queryParser)

  def getConnectionBusImpl: ConnectionBusImpl = bus

  /** Opens the connection pool on the settings' database (creating it when missing) and validates it against the model. */
  def prepare(): Unit = {
    bus.initializeConnectionManager(settings)
    if (bus.initializeConnection().shouldCreateDatabase) bus.createDatabase()
    val information = bus.validateLocalComponent(component)
    val setup = bus.getInitialDatabaseCommands(component.configuration)
    // the database's own set-up (its options and functions) goes before the tables: SQL Server's runs alone
    if (!setup.isEmpty) information.getDDLCommands.addAll(0, setup)
  }

  /** The DDL that brings the database in step with the model; empty once it is. */
  def validation(): DataStoreValidation = new DataStoreValidation {
    override def getDDLCommandList: ju.List[String] = bus.getDbSynchronizationInformation match {
      case null => new ju.ArrayList[String]()
      case information: DatabaseSynchronizationImpl => information.getDeparameterizedQueries
    }
  }

  /** Starts the bus for requests; the database must be in step with the model. */
  def open(): Unit = {
    bus.initialize()
    if (!bus.isFullyStarted) throw new ConnectionBusRuntimeException("The database is not in step with the model: its DDL commands have not been executed.")
  }

  /** Stops the bus: running queries are cancelled, transactions rolled back and the connection pool closed. */
  def shutdown(): Unit = if (bus.getDataStore != null) bus.shutdown()

  /** The number each entity's objects carry in their ids, by the entity's model GUID. */
  def entityIdentifiers: ju.Map[ju.UUID, java.lang.Short] =
    new ju.HashMap[ju.UUID, java.lang.Short](bus.getEntityIdsByUUID.asScala.map { case (k, v) => k -> java.lang.Short.valueOf(v) }.asJava)

  def executeDDL(core: ICore): Unit = bus.executeDDLCommands(core)

  def currentDDLCommand: CurrentSQLCommand = bus.getCurrentDDLCommand

  /** Reserves a block of object ids of an entity; returns the end (exclusive) of the block. */
  def reserveIdentifiers(entityId: Short, amount: Int): Long = bus.reserveMxObjectIds(entityId, amount)

  /** Opens the HSQLDB manager window on the built-in database. */
  def startHsqldbGUI(): Unit = bus.startHsqldbGUI()
}
