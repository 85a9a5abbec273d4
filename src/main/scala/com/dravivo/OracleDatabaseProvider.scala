package com.dravivo


import com.dravivo.connectionbus.ConnectionBusRuntimeException
import com.dravivo.logging.ILogNode
import com.dravivo.systemwideinterfaces.connectionbus.JDBCDataStoreConfiguration
import oracle.jdbc.pool.OracleDataSource
import org.apache.commons.lang3.StringUtils

/**
 * Oracle's data source: the thin driver at the settings' host and port (the listener's port when none
 * is set), on the service the database name names; the tables go to the user's schema. The unpooled
 * source is a second one of the same kind.
 */
class OracleDatabaseProvider(settings: JDBCDataStoreConfiguration, log: ILogNode) extends DatabaseProvider(settings, log) {
  private def createDataSource(): javax.sql.DataSource = {
    if (StringUtils.isBlank(getConfiguration.getDatabaseName)) throw new ConnectionBusRuntimeException("Database name is not set.")
    val source = new OracleDataSource
    source.setDriverType("thin")
    source.setServerName(getConfiguration.getHostName)
    if (getConfiguration.getPortNumber > 0) source.setPortNumber(getConfiguration.getPortNumber)
    source.setServiceName(getConfiguration.getDatabaseName)
    source.setUser(getConfiguration.getUserName)
    source.setPassword(getConfiguration.getPassword)
    source
  }

  override protected def createPrimaryDataSource(): javax.sql.DataSource = createDataSource()

  override protected def createUnpooledDataSource(): javax.sql.DataSource = createDataSource()

  /** An Oracle database (a service of the server) is made with Oracle's own tools, which the runtime does not reach. */
  override def createDatabase(): Unit =
    throw new ConnectionBusRuntimeException("The Oracle server has no database (service) '" + getConfiguration.getDatabaseName +
      "': create it with Oracle's tools, or name an existing one in the settings.")

  override def getDriverName: String = getConfiguration.getDriverName
}
