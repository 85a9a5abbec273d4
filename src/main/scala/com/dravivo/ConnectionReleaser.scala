package com.dravivo

import java.sql.Connection
import java.util.concurrent.{ExecutorService, Executors}

import com.dravivo.core.component.ICore

/** Hands connections back to the pool on a thread of its own, away from the caller's. */
class ConnectionReleaser(core: ICore, connectionProvider: ConnectionProvider) {
  private val logger = core.getLogger("ConnectionBus")
  @volatile private var worker: ExecutorService = _

  def start(): Unit = worker = Executors.newSingleThreadExecutor { task: Runnable =>
    val thread = new Thread(task, "CB-JDBC-ReleaseConnections")
    thread.setDaemon(true)
    thread
  }

  def stop(): Unit = if (worker != null) worker.shutdown()

  /** Gives the connection back in autocommit mode; one that cannot be closed is dropped from the pool. */
  def release(connection: Connection): Unit = if (connection != null) worker.execute { () =>
    try {
      connection.setAutoCommit(true)
      connection.close()
    } catch {
      case e: Exception =>
        connectionProvider.invalidateConnection(connection)
        logger.error("Error on closing JDBC connection: " + e.getMessage)
    }
  }
}
