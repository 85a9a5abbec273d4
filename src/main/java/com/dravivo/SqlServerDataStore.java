/*
 * Builds SQL Server JDBC driver data sources from the data-store configuration, creates the
 * database, and works out which setup commands the database still needs. createPooledDataSource
 * holds the shared settings. The primary source adds the database name, while the unpooled one
 * leaves it out so it can connect before the database exists, which createDatabase and the
 * missing-database branch of getSetupCommands rely on. getSetupCommands first tries the primary
 * source and treats a database-not-found error as "no database yet". It then compares the
 * read-committed-snapshot setting and the CLR state, read through ClrStatus, with what the
 * configuration asks for.
 */
package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusRuntimeException;
import com.dravivo.core.conf.Configuration;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.connectionbus.ConnectionBusException;
import com.dravivo.systemwideinterfaces.connectionbus.DBMSType;
import com.dravivo.systemwideinterfaces.connectionbus.JDBCDataStoreConfiguration;
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;
import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class SqlServerDataStore
	extends DatabaseProvider
{

	public SqlServerDataStore(JDBCDataStoreConfiguration conf, ILogNode node)
	{
		super(conf, node);
	}

	private SQLServerDataSource createPooledDataSource()
	{
		// Only this one value of the java.version system property is refused; every other runtime
		// version passes this check.
		if ("1.6.0_29".equals(System.getProperty("java.version"))) {
			throw new ConnectionBusRuntimeException("Cannot connect to SQL Server due to a known issue in JDK version 1.6.0_29. Please check https://docs.example/display/refguide3/System+Requirements");
		}
		if (StringUtils.isBlank(configuration.getDatabaseName())) {
			throw new ConnectionBusRuntimeException("Database name is not set.");
		}
		
		String host = configuration.getHostName();
		int port = configuration.getPortNumber();
		String user = configuration.getUserName();
		String password = configuration.getPassword();

		SQLServerDataSource ds = new SQLServerDataSource();
		
		// The pattern matches a single backslash, so "dbhost\sales" gives server "dbhost" and
		// instance "sales". A host without a backslash gives one part and no instance name, and
		// two or more backslashes give three or more parts and fail.
		String[] hostAndInstance = host.split("[\\\\]");
		ds.setServerName(hostAndInstance[0]);
		if(hostAndInstance.length == 2) {
			ds.setInstanceName(hostAndInstance[1]);
		} else if(hostAndInstance.length > 2) {
			throw new ConnectionBusRuntimeException("Invalid SQL Server host name '" + host + "'.");
		}
		
		// A port of zero or less is not passed on, which leaves the port choice to the driver.
		if (port > 0) {
			ds.setPortNumber(port);
		}
		// The field is read as a string, and a missing field or any text other than "true" (case
		// ignored) gives false, so the user name and password are sent instead.
		if (Boolean.parseBoolean((String) configuration.getField("integratedSecurity"))) {
			ds.setIntegratedSecurity(true);
		} else {
			ds.setUser(user);
			ds.setPassword(password);
		}

		ds.setApplicationName("Acme");
		// These driver options report only the last update count of a statement batch and buffer
		// results adaptively instead of reading them whole into memory.
		ds.setLastUpdateCount(true);
		ds.setResponseBuffering("adaptive");

		return ds;
	}
	
	@Override
	protected DataSource createPrimaryDataSource()
	{
		SQLServerDataSource ds = createPooledDataSource();
		ds.setDatabaseName(configuration.getDatabaseName());
		return ds;
	}

	@Override
	protected DataSource createUnpooledDataSource()
	{
		// No database name is set here, so the connection lands in the login's default database
		// and works even when the configured database does not exist yet.
		return createPooledDataSource();
	}

	@Override
	public void createDatabase()
	{
		String databaseName = getConfiguration().getDatabaseName();
		String query = "SELECT [name] FROM sys.databases ORDER BY [name]";
		Connection connection = null;
		try
		{
			connection = getUnpooledDataSource().getConnection();
			Statement stmnt = connection.createStatement();
			ResultSet dbList = stmnt.executeQuery(query);
			// Names are compared with String.equals, so the check is exact and case-sensitive on
			// the Java side.
			while(dbList.next())
			{
				if(databaseName.equals(dbList.getString(1))) {
					throw new ConnectionBusException("Error occurred. Database '" + databaseName + "' must be created, but it exists already.");
				}
			}
			stmnt = connection.createStatement();
			// Closing brackets are doubled so the name stays inside the quoted identifier
			stmnt.execute("CREATE DATABASE [" + databaseName.replace("]", "]]") + "]");
			stmnt.close();
		}
		catch (Exception e)
		{
			// The ConnectionBusException for an existing database is caught here too, so every
			// failure, that one included, reaches the caller wrapped in a
			// ConnectionBusRuntimeException.
			throw new ConnectionBusRuntimeException(e);
		}
		finally
		{
			try { if(connection != null) connection.close(); } catch(Throwable t) { }
		}
	}
	
	@Override
	public List<SQLCommand> getSetupCommands(Configuration configuration)
	{
		List<SQLCommand> setupCommands = new ArrayList<SQLCommand>();
		// Snapshot defaults to on; only an explicit false in the configuration turns it off, while
		// null or true leave it on.
		boolean readCommittedSnapshot = true;
		
		// Allow disabling of feature via config
		Boolean isSet = configuration.getReadCommittedSnapshot();
		if (isSet != null && !isSet) {
			readCommittedSnapshot = (boolean) isSet;
			getLogger().debug("ReadCommittedSnapshot set in configuration: " + readCommittedSnapshot);
		}
	
		DataStoreMetadata mapper = DataStoreMetadata.forDbmsType(DBMSType.SQLSERVER);
		Connection snapShotConnection = null;
		try {
			snapShotConnection = getPooledDataSource().getConnection();
		} 
		catch(SQLException e) {
			// The error is rethrown unless both the error code and the SQL state are those of
			// database-not-found (a refused login has the same SQL state). A match leaves the
			// connection null, meaning the database does not exist yet.
			if(mapper.missingDatabaseError().errorCode != e.getErrorCode() || 
				!ObjectUtils.equals(mapper.missingDatabaseError().sqlState, e.getSQLState())) {
				throw new ConnectionBusRuntimeException(e);
			}
		}
		
		if(snapShotConnection != null) {
			try {
				// A switch command is added only when the live state differs from the wanted one.
				// For example, snapshot on in the database and false in the configuration gives
				// one command that turns it off.
				if(SnapshotIsolationSwitch.isReadCommittedSnapshotOn(snapShotConnection) != readCommittedSnapshot) {
					setupCommands.add(SnapshotIsolationSwitch.createSwitchCommand(getConfiguration().getDatabaseName(), readCommittedSnapshot));
				}
				
				Boolean mustReturnOnlyNecessaryDDLCommands = configuration.mustReturnOnlyNecessaryDDLCommands();
				
				// The flag acts as a once-only guard: a call that finds it null or false sets it
				// to true and checks CLR, and later calls with the same configuration skip the
				// check. Here `configuration` is the method parameter, while getConfiguration()
				// gives the store's own settings used for the database name.
				if(mustReturnOnlyNecessaryDDLCommands == null || !mustReturnOnlyNecessaryDDLCommands) {
					configuration.setReturnOnlyNecessaryDDLCommands(true);
					ClrStatus clrStatus = ClrStatus.fromConnection(snapShotConnection);
					if(!clrStatus.isReady()) {
						setupCommands.addAll(clrStatus.getRequiredCommands(configuration));
					}
					else {
						// The renderer is told CLR is available only when every piece is ready;
						// otherwise the missing pieces are returned as commands and the renderer
						// flag is left as it was.
						SqlServerQueryRenderer.setClrAvailable(true);
					}
				}
				
			} catch (SQLException e) {
				throw new ConnectionBusRuntimeException(e);
			} finally {
				// The connection is closed on every path out of the try, and an error from closing
				// is dropped so it cannot hide the original one.
				try { snapShotConnection.close(); } catch(Throwable t) { }
			}
			
		}
		else {
			// The database does not exist yet, so all setup commands are needed
			if(readCommittedSnapshot) {
				setupCommands.add(SnapshotIsolationSwitch.createSwitchCommand(getConfiguration().getDatabaseName(), readCommittedSnapshot));
			}
			Boolean mustReturnOnlyNecessaryDDLCommands = configuration.mustReturnOnlyNecessaryDDLCommands();
			if(mustReturnOnlyNecessaryDDLCommands == null || !mustReturnOnlyNecessaryDDLCommands) {
				configuration.setReturnOnlyNecessaryDDLCommands(true);
				// The unpooled source needs no database. getCommandsFor always adds the assembly
				// and function commands, and it adds the enable commands only when CLR is off on
				// the server.
				try (Connection clrConnection = getUnpooledDataSource().getConnection()) {
					setupCommands.addAll(ClrStatus.getCommandsFor(configuration, clrConnection));
				} catch (SQLException e) {
					throw new ConnectionBusRuntimeException("Exception while executing CLR enabled query", e);
				}
			}
		}
		
		return setupCommands;
	}
	
	@Override
	public String getDriverName()
	{
		return null;
	}
}
