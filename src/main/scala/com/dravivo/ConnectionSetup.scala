package com.dravivo

import java.sql.{Connection, SQLException}
import java.{util => ju}

import com.dravivo.connectionbus.ConnectionBusNoDBExistRuntimeException
import com.dravivo.connectionbus.ConnectionBusRuntimeException
import com.dravivo.logging.ILogNode
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand

import scala.util.{Failure, Success, Try}

/**
  * Manages database connections and reads database info.
  *
  */
class ConnectionSetup(
  dataSource: ConnectionProvider,
  logger: ILogNode,
  retryDelayMillis: Long
) {

  private val context: DatabaseProvider = dataSource.getDataStore
  /**
   * Error codes are chosen once per manager from the configured DBMS type.
   */
  private val errorCodes: DataStoreMetadata = DataStoreMetadata.forDbmsType(context.getConfiguration.getDBMSType)

  def getDataSource: ConnectionProvider = dataSource

  def getContext: DatabaseProvider = context

  def getErrorCodes: DataStoreMetadata = errorCodes

  /**
    * Read database info from the database.
    */
  def initialize: DatabaseSynchronizationImpl = {
    val dbInfo: DatabaseSynchronizationImpl = new DatabaseSynchronizationImpl(
      new ju.ArrayList[SQLCommand],
      context.getQueryRenderer
    )
    dbInfo.setReason(DatabaseSynchronizationImpl.REASON_INITIAL)
    dbInfo.setDatabaseName(context.getConfiguration.getDatabaseName)

    try {
      // Blocks until a connection succeeds or fails with an error that is not retried.
      val connection = openConnection
      connection.close()
    }
    catch {
      // A missing database is reported through the flag instead of an exception; every other
      // failure propagates.
      case e: ConnectionBusNoDBExistRuntimeException =>
        dbInfo.setCreateDatabase(true)
    }
    dbInfo
  }

  /**
    * Open the initial database connection, retrying as long as the error allows it.
    */
  private def openConnection: Connection = {
    logger.debug("Trying to create initial database connection...")
    connectWithRetry { dataSource.borrowConnection }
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
              throw new ConnectionBusNoDBExistRuntimeException(context.getConfiguration.getDatabaseName)
            // There is no attempt limit: this loops for as long as the error stays retryable or
            // transient.
            case e: SQLException if isRetryableError(e) || isTransientError(e) =>
              shouldRetry = true
              waitBeforeRetry()
              shouldRetry = !Thread.currentThread().isInterrupted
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
        Thread.currentThread().interrupt()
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
  def matchesErrorCode(e: SQLException, h: SqlError): Boolean = {
    // Both the vendor error code and the SQL state must match; a null descriptor never matches.
    h != null && h.errorCode == e.getErrorCode && h.sqlState == e.getSQLState
  }
}

object ConnectionSetup {
  def defaultRetryDelay: Long = 5000L
  def create(dataSource: ConnectionProvider, logger: ILogNode): ConnectionSetup = createWithDelay(dataSource, logger, defaultRetryDelay)
  def createWithDelay(dataSource: ConnectionProvider, logger: ILogNode, retryDelayMillis: Long): ConnectionSetup = new ConnectionSetup(dataSource, logger, retryDelayMillis)
}
