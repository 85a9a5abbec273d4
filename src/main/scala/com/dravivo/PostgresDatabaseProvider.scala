package com.dravivo

import java.sql.SQLException

import com.dravivo.connectionbus.ConnectionBusRuntimeException
import com.dravivo.logging.ILogNode
import com.dravivo.systemwideinterfaces.connectionbus.JDBCDataStoreConfiguration
import org.apache.commons.lang3.StringUtils
import org.postgresql.ds.PGSimpleDataSource

/**
 * PostgreSQL's data sources at the settings' host and port (the driver's port when none is set): the
 * primary one on the settings' database; the unpooled one on the server's own database "postgres",
 * which is there before the settings' database is.
 */
class PostgresDatabaseProvider(settings: JDBCDataStoreConfiguration, log: ILogNode) extends DatabaseProvider(settings, log) {
  private def createDataSource(databaseName: String): javax.sql.DataSource = {
    if (StringUtils.isBlank(getConfiguration.getDatabaseName)) throw new ConnectionBusRuntimeException("Database name is not set.")
    val source = new PGSimpleDataSource
    source.setServerNames(Array(getConfiguration.getHostName))
    if (getConfiguration.getPortNumber > 0) source.setPortNumbers(Array(getConfiguration.getPortNumber))
    source.setDatabaseName(databaseName)
    source.setUser(getConfiguration.getUserName)
    source.setPassword(getConfiguration.getPassword)
    source
  }

  override protected def createPrimaryDataSource(): javax.sql.DataSource = createDataSource(getConfiguration.getDatabaseName)

  override protected def createUnpooledDataSource(): javax.sql.DataSource = createDataSource("postgres")

  /** Creates the settings' database, connected to the server's own one. */
  override def createDatabase(): Unit = try {
    val connection = getUnpooledDataSource.getConnection
    try {
      val statement = connection.createStatement()
      try statement.execute("CREATE DATABASE \"" + getConfiguration.getDatabaseName.replace("\"", "\"\"") + "\"")
      finally statement.close()
    } finally connection.close()
  } catch {
    case e: SQLException => throw new ConnectionBusRuntimeException("Error creating database", e)
  }

  override def getDriverName: String = getConfiguration.getDriverName
}
