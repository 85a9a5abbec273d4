package com.dravivo

import com.dravivo.core.conf.Configuration
import com.dravivo.systemwideinterfaces.connectionbus.{DBMSType, JDBCDataStoreConfiguration}

/** The database the settings name, as the connection bus reads it. */
class ConnectionSettings(configuration: Configuration) extends JDBCDataStoreConfiguration {
  ConnectionSettings.PoolDefaults.foreach { case (key, value) => configuration.registerConfigurationSetting(key, value) }

  override def getIdentifier: String = getDBMSType.name + ":" + getDatabaseName

  override def getDBMSType: DBMSType = DBMSType.valueOf(configuration.getDatabaseType.toUpperCase)

  override def getDriverName: String = getDBMSType match {
    case DBMSType.HSQLDB => "org.hsqldb.jdbc.JDBCDriver"
    case DBMSType.POSTGRESQL => "org.postgresql.Driver"
    case DBMSType.SQLSERVER => "com.microsoft.sqlserver.jdbc.SQLServerDriver"
    case DBMSType.ORACLE => "oracle.jdbc.OracleDriver"
  }

  override def getHostName: String = configuration.getDatabaseHost

  override def getPortNumber: Int = configuration.getDatabasePort

  override def getDatabaseName: String = configuration.getDatabaseName

  override def getUserName: String = configuration.getDatabaseUserName

  override def getPassword: String = configuration.getDatabasePassword

  override def getBuiltInDatabasePath: String = configuration.getBuiltInDatabasePath

  /**
   * A further setting of the database connection from the settings file, typed as its reader casts
   * it: the pool's durations as Long, its counts as Integer, anything else as the text; null when unset.
   */
  override def getField(name: String): AnyRef = Option(configuration.getValue(name)).filter(_.nonEmpty).map[AnyRef] { value =>
    if (ConnectionSettings.LongFields(name)) java.lang.Long.valueOf(value)
    else if (ConnectionSettings.IntegerFields(name)) java.lang.Integer.valueOf(value)
    else value
  }.orNull
}

object ConnectionSettings {
  /** The connection pool's settings when the settings file has none: up to 50 connections, waiting 10 s for one. */
  private val PoolDefaults = Seq("ConnectionPoolingMaxActive" -> "50", "ConnectionPoolingMaxIdle" -> "50",
    "ConnectionPoolingMinIdle" -> "0", "ConnectionPoolingMaxWait" -> "10000",
    "ConnectionPoolingTimeBetweenEvictionRunsMillis" -> "30000", "ConnectionPoolingSoftMinEvictableIdleTimeMillis" -> "300000",
    "ConnectionPoolingNumTestsPerEvictionRun" -> "50")
  private val LongFields = Set("ConnectionPoolingMaxWait", "ConnectionPoolingTimeBetweenEvictionRunsMillis",
    "ConnectionPoolingSoftMinEvictableIdleTimeMillis")
  private val IntegerFields = Set("ConnectionPoolingMaxActive", "ConnectionPoolingMaxIdle", "ConnectionPoolingMinIdle",
    "ConnectionPoolingNumTestsPerEvictionRun")
}
