/*
 * HSQLDB provider that keeps its database as files under the built-in database path and has no
 * driver name or unpooled data source. Construction adds the date-time converter class to the
 * JVM-wide list of classes HSQLDB may call as routines, and getSetupCommands creates the
 * MX_TOLOCALDATETIME function bound to that class when the schema lacks it. createDatabase opens
 * the files without the if-exists guard so HSQLDB creates them, while the primary data source
 * keeps the guard. closePool issues SHUTDOWN before the pool itself is closed.
 */
package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusRuntimeException;
import com.dravivo.connectionbus.connections.jdbc.implementations.hsqldb.DateTimeLocalizationConverter;
import com.dravivo.core.conf.Configuration;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.connectionbus.DBMSType;
import com.dravivo.systemwideinterfaces.connectionbus.JDBCDataStoreConfiguration;
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.hsqldb.jdbc.JDBCDataSource;

public class HsqldbDatabaseProvider extends DatabaseProvider
{
	public HsqldbDatabaseProvider(JDBCDataStoreConfiguration configuration, ILogNode logger)
	{
		super(configuration, logger);
		// HSQLDB runs the Java routines of the classes this property names only.
		String routines = DateTimeLocalizationConverter.class.getName() + ".*";
		String allowed = System.getProperty("hsqldb.method_class_names");
		// Appended only when missing, joined by ';' to any existing list: a property of "a.B"
		// becomes "a.B;" followed by the converter pattern.
		if (allowed == null || !allowed.contains(routines))
			System.setProperty("hsqldb.method_class_names", allowed == null ? routines : allowed + ";" + routines);
	}

	private DataSource createJdbcDataSource(boolean create)
	{
		if (StringUtils.isBlank(configuration.getDatabaseName()))
		{
			throw new ConnectionBusRuntimeException("Database name is not set."); //$NON-NLS-1$
		}

		JDBCDataSource hsqldbDataSource = new JDBCDataSource();
		final String databasePrefix = "jdbc:hsqldb:file:"; //$NON-NLS-1$
		final String ifExistsSuffix = ";ifexists=true"; //$NON-NLS-1$
		StringBuilder dbSourceBuilder = new StringBuilder();
		dbSourceBuilder.append(databasePrefix);
		String databaseName = configuration.getDatabaseName();
		StringBuilder path = new StringBuilder("hsqldb/"); //$NON-NLS-1$
		// For database name "app" and path "/data", the URL becomes
		// jdbc:hsqldb:file:/data/hsqldb/app/app, with ;ifexists=true added unless creating.
		path.append(databaseName).append("/").append(databaseName); //$NON-NLS-1$
		File baseDirectory = new File(configuration.getBuiltInDatabasePath(), path.toString());
		dbSourceBuilder.append(baseDirectory.toString());

		if (!create)
		{
			// With ifexists=true, HSQLDB fails to connect when the files are missing instead of
			// creating a new empty database.
			dbSourceBuilder.append(ifExistsSuffix);
		}
		hsqldbDataSource.setDatabase(dbSourceBuilder.toString());

		String user = configuration.getUserName();
		String password = configuration.getPassword();
		hsqldbDataSource.setUser(user);
		hsqldbDataSource.setPassword(password);
		return hsqldbDataSource;
	}

	@Override
	protected DataSource createPrimaryDataSource()
	{
		return createJdbcDataSource(false);
	}

	@Override
	protected DataSource createUnpooledDataSource()
	{
		// No unpooled source, so ConnectionProvider.getSuperConnection returns null for HSQLDB.
		return null;
	}

	@Override
	public void createDatabase()
	{
		try
		{
			DataSource createJdbcDataSource = createJdbcDataSource(true);
			try (Connection connection = createJdbcDataSource.getConnection(); Statement s = connection.createStatement())
			{
				// Runs once on the creating connection; try-with-resources then closes the
				// statement and connection.
				s.execute("SET FILES WRITE DELAY 1;"); //$NON-NLS-1$
			}
		}
		catch (SQLException e)
		{
			throw new ConnectionBusRuntimeException("Error creating database", e); //$NON-NLS-1$
		}
	
	}

	@Override
	public void closePool()
	{
		try
		{
			Connection connection = this.getPooledDataSource().getConnection();
			Statement statement = connection.createStatement();
			// SHUTDOWN runs before super.closePool; if it fails, the error is logged and the pool
			// is still closed.
			statement.execute("SHUTDOWN"); //$NON-NLS-1$
		}
		catch (SQLException e)
		{
			getLogger().error("Error on shutdown HSQLDB database.", e); //$NON-NLS-1$
		}
		super.closePool();
	}

@SuppressWarnings("deprecation")
	@Override
	public List<SQLCommand> getSetupCommands(final Configuration conf)
	{
		List<SQLCommand> result = new ArrayList<SQLCommand>();

		boolean exists;
		try
		{
			try (Connection connection = this.getPooledDataSource().getConnection())
			{
				DatabaseMetaData metaData = connection.getMetaData();
				// Checks whether the function already exists in schema PUBLIC, so it is created only
				// once. HSQLDB 2 lists functions apart from procedures.
				try (ResultSet procedures = metaData.getFunctions(connection.getCatalog(), "PUBLIC", "MX_TOLOCALDATETIME")) //$NON-NLS-1$ //$NON-NLS-2$
				{
					exists = procedures.next();
				}
			}
		}
		catch (SQLException e)
		{
			// A failure whose error code or SQL state equals HSQLDB's fatal error counts as the
			// function not existing; any other failure is rethrown unchecked.
			DataStoreMetadata dataTypeMapper = DataStoreMetadata.forDbmsType(DBMSType.HSQLDB);
			if ((dataTypeMapper.getFatalError().errorCode == e.getErrorCode())
					|| (ObjectUtils.equals(dataTypeMapper.getFatalError().sqlState, e.getSQLState())))
			{
				exists = false;
			}
			else
			{
				throw new ConnectionBusRuntimeException(e);
			}
		}

		if (!exists)
		{
			final String functionClass = DateTimeLocalizationConverter.class.getName();
			// The function binds to the first method returned by getDeclaredMethods of the
			// converter class.
			final Method functionMethod = DateTimeLocalizationConverter.class.getDeclaredMethods()[0];
			final String functionName = functionClass + '.' + functionMethod.getName();

			StringBuilder b = new StringBuilder();
			b.append("CREATE FUNCTION "); //$NON-NLS-1$
			b.append("MX_TOLOCALDATETIME"); //$NON-NLS-1$
			b.append("(v TIMESTAMP, timeZoneId NVARCHAR(50)) RETURNS TIMESTAMP "); //$NON-NLS-1$
			b.append("LANGUAGE JAVA DETERMINISTIC NO SQL "); //$NON-NLS-1$
			b.append("EXTERNAL NAME 'CLASSPATH:"); //$NON-NLS-1$
			b.append(functionName);
			b.append("'"); //$NON-NLS-1$

			// The command is only returned here; running it is left to the caller.
			result.add(new SqlCommandWrapper(b.toString()));
		}

		return result;
	}

	@Override
	public String getDriverName()
	{
		return null;
	}
}
