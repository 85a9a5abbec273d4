package com.dravivo

import java.sql.{Connection, SQLException}
import java.util

import com.dravivo.connectionbus.ConnectionBusNoDBExistRuntimeException
import com.dravivo.connectionbus.ConnectionBusRuntimeException
import com.dravivo.logging.ILogNode

import scala.util.{Failure, Success, Try}

/**
  * Manages database connections and reads database info.
  *
  */
class ConnectionManager(
  dataSource: DatabaseConnector,
  logger: ILogNode,
  retryDelayMillis: Long
) {

  private val context: ConnectorContext = dataSource.context()
  /**
   * Error codes are chosen once per manager from the configured DBMS type.
   */
  private val errorCodes: DatabaseErrorCodes = DatabaseErrorCodes.forDbms(context.configuration().getDBMSType)

  def getDataSource: DatabaseConnector = dataSource

  def getContext: ConnectorContext = context

  def getErrorCodes: DatabaseErrorCodes = errorCodes

  /**
    * Read database info from the database.
    */
  def readDatabaseInfo: DatabaseInfo = {
    val dbInfo: DatabaseInfo = new DatabaseInfo(
      new util.ArrayList[AnyRef],
      context.connectionSettings
    )
    dbInfo.setStatus(DatabaseInfo.InitialStatus)
    dbInfo.setDatabaseName(context.configuration.getDatabaseName)

    try {
      // Blocks until a connection succeeds or fails with an error that is not retried.
      val connection = openConnection
      JdbcUtil.withConnection(connection, _)
    }
    catch {
      // A missing database is reported through the flag instead of an exception; every other
      // failure propagates.
      case e: ConnectionBusNoDBExistRuntimeException =>
        dbInfo.setDatabaseMissing(true)
    }
    dbInfo
  }

  /**
    * Open the initial database connection, retrying as long as the error allows it.
    */
  private def openConnection: Connection = {
    logger.debug("Trying to create initial database connection...")
    connectWithRetry { dataSource.connect }
  }

  /**
    * Try to connect to the database. As long as the error is retryable or transient, wait and try again.
    */
  private def connectWithRetry[A](function: => A): A = {
    // Holds the last failure so it can be rethrown once retrying stops.
    var result: Failure[A] = null
    var shouldRetry = true

    while (shouldRetry) {
      // The by-name argument is re-evaluated on each pass, so every attempt opens a new
      // connection.
      Try[A](function) match {
        case success: Success[A] =>
          return success.value
        case f: Failure[A] =>
          shouldRetry = false
          result = f
          f.exception match {
            // Checked before the retry cases, so a missing database is never retried even if its
            // codes also match there.
            case e: SQLException if isMissingDatabase(e) =>
              throw new ConnectionBusNoDBExistRuntimeException(context.configuration().getDatabaseName())
            // There is no attempt limit: this loops for as long as the error stays retryable or
            // transient.
            case e: SQLException if isRetryableError(e) || isTransientError(e) =>
              shouldRetry = true
              waitBeforeRetry()
            case _ => // Other exception: don't retry
          }
      }
    }

    // SQL failures become a ConnectionBusRuntimeException with a help text; any other exception is
    // rethrown unchanged.
    result.exception match {
      case sqlException: SQLException => throwConnectionError(sqlException)
      case exception: Throwable => throw result.exception
    }
  }

  /**
    * Throw a human-friendly error when we cannot connect to the database.
    */
  def throwConnectionError(e: SQLException) = {
    var message = "Error on initializing database connection."
    // A null help message just leaves the generic text.
    var helpMessage = errorCodes.helpMessage(e.getErrorCode, e.getSQLState)
    if (helpMessage != null)
      message = message + " " + helpMessage

    throw new ConnectionBusRuntimeException(message, e)
  }

  /**
    * Wait before retrying to connect to the database.
    */
  def waitBeforeRetry() = {
    logger.warn("Cannot create database connection.")

    try
      Thread.sleep(retryDelayMillis)
    catch {
      case e: InterruptedException =>
    }
  }

  /**
    * Check whether this is a transient error, after which the connection is retried.
    */
  private def isTransientError(e: SQLException) = {
    matchesErrorCode(e, errorCodes.transientError)
  }

  /**
    * Check whether this is an error after which the connection is retried after a delay.
    */
  private def isRetryableError(e: SQLException) = {
    matchesErrorCode(e, errorCodes.retryableError)
  }

  /**
    * Check whether the database is missing.
    */
  private def isMissingDatabase(e: SQLException) = {
    matchesErrorCode(e, errorCodes.missingDatabaseError)
  }

  /**
    * Test whether an error matches an error code.
    */
  def matchesErrorCode(e: SQLException, h: DatabaseErrorCode): Boolean = {
    // Both the vendor error code and the SQL state must match; a null descriptor never matches.
    h != null && h.errorCode == e.getErrorCode && h.sqlState == e.getSQLState
  }
}

object ConnectionManager {
  def defaultRetryDelay: Long = ConnectionManagerFactory.defaultRetryDelay
  def create(dataSource: DatabaseConnector, logger: ILogNode): ConnectionManager = ConnectionManagerFactory.create(dataSource, logger)
  def createWithDelay(dataSource: DatabaseConnector, logger: ILogNode, retryDelayMillis: Long): ConnectionManager = ConnectionManagerFactory.createWithDelay(dataSource, logger, retryDelayMillis)
}
