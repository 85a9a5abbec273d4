/*
 * Base for the per-DBMS providers: a static factory picks the subclass from the configured DBMS
 * type, and initialize then builds three data sources through the subclass hooks. The pooled one
 * is a DBCP PoolingDataSource over a GenericObjectPool whose connections come from the primary
 * data source, so the primary must exist first. The provider also keeps the pool for clearing,
 * invalidating and closing. It builds a DBMS-specific SQL renderer on first request and caches it.
 */
package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusRuntimeException;
import com.dravivo.core.conf.Configuration;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.connectionbus.DBMSType;
import com.dravivo.systemwideinterfaces.connectionbus.JDBCDataStoreConfiguration;
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.dbcp.DataSourceConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

public abstract class DatabaseProvider
{
	private ObjectPool<Connection> pool;
	private DataSource primaryDataSource;
	private DataSource pooledDataSource;
	private DataSource unpooledDataSource;
	private final ILogNode logger;
	protected final JDBCDataStoreConfiguration configuration;
	private SqlGenerator queryRenderer;

	/**
	 * A null DBMS type makes the switch throw NullPointerException; any type without a case gets
	 * ConnectionBusRuntimeException.
	 */
	public static DatabaseProvider create(JDBCDataStoreConfiguration configuration, ILogNode logger)
	{
		DBMSType dbmsType = configuration.getDBMSType();
		switch (dbmsType)
		{
			case HSQLDB:
				return new HsqldbDatabaseProvider(configuration, logger);

			case POSTGRESQL:
				return new PostgresDatabaseProvider(configuration, logger);

			case SQLSERVER:
				return new SqlServerDataStore(configuration, logger);

			case ORACLE:
				return new OracleDatabaseProvider(configuration, logger);

			default:
				throw new ConnectionBusRuntimeException("Invalid database type: " + configuration.getDBMSType()); //$NON-NLS-1$
		}
	}

	protected DatabaseProvider(JDBCDataStoreConfiguration configuration, ILogNode logger)
	{
		this.configuration = configuration;
		this.logger = logger;
	}

	public void initialize()
	{
		// Order matters: createPooledDataSource reads getPrimaryDataSource, which would still be
		// null if the primary were created later.
		primaryDataSource = createPrimaryDataSource();
		unpooledDataSource = createUnpooledDataSource();
		pooledDataSource = createPooledDataSource();
	}

	protected abstract javax.sql.DataSource createPrimaryDataSource();

	protected abstract javax.sql.DataSource createUnpooledDataSource();

	public void clearPool()
	{
		if (pool != null)
		{
			try
			{
				// GenericObjectPool.clear destroys idle connections only; borrowed ones are
				// untouched.
				pool.clear();
			}
			catch (Exception e)
			{
				logger.error("Error occurred on clearing the JDBC connection pool.", e); //$NON-NLS-1$
			}
		}
	}
	
	public abstract void createDatabase();
	
	/**
	 * The default is no setup commands; subclasses return statements to run, as the HSQLDB
	 * provider does for its function.
	 */
	public List<SQLCommand> getSetupCommands(final Configuration conf)
	{
		return new ArrayList<SQLCommand>();
	}

	public abstract String getDriverName();

	public SqlGenerator getQueryRenderer()
	{
		// Built on first call from the DBMS type and kept in queryRenderer for later calls.
		SqlGenerator ret = queryRenderer;
		if (ret == null)
		{
			final DBMSType dbmsType = getConfiguration().getDBMSType();
			final DataStoreMetadata typeMapper = DataStoreMetadata.forDbmsType(dbmsType);
			switch (dbmsType)
			{
				case HSQLDB:
					ret = new HsqldbQueryRenderer(typeMapper);
					break;
				
				case POSTGRESQL:
					ret = new PostgresQueryRenderer(typeMapper); 
					break;
				
				case SQLSERVER:
					ret = new SqlServerQueryRenderer(typeMapper);
					break;

				case ORACLE:
					ret = new OracleQueryRenderer(typeMapper);
					break;

				default:
					throw new ConnectionBusRuntimeException("No query renderer suitable for this database type [" + dbmsType.name() + "]."); //$NON-NLS-1$ //$NON-NLS-2$
			}		
			queryRenderer = ret;
		}
		return ret;
	}

	public void invalidateConnection(Connection con)
	{
		if (pool != null)
		{
			try
			{
				// invalidateObject destroys the connection instead of returning it to the pool, so
				// a broken connection is not handed out again.
				pool.invalidateObject(con);
			}
			catch (Exception e)
			{
				logger.error("Error occurred on invalidating an invalid JDBC connection.", e); //$NON-NLS-1$
			}
		}
	}

	private DataSource createPooledDataSource()
	{
		// No factory yet; it is set when the PoolableConnectionFactory below is constructed.
		GenericObjectPool genericObjectPool = new GenericObjectPool(null);
		pool = genericObjectPool;
		// With BLOCK, a borrow on an exhausted pool waits up to the configured max wait.
		genericObjectPool.setWhenExhaustedAction(GenericObjectPool.WHEN_EXHAUSTED_BLOCK);
		// Each configuration value is cast and unboxed, so it must hold a Long or Integer as cast
		// here; a null throws NullPointerException.
		genericObjectPool.setMaxWait((Long) configuration.getField("ConnectionPoolingMaxWait")); //$NON-NLS-1$
		genericObjectPool.setMaxActive((Integer) configuration.getField("ConnectionPoolingMaxActive")); //$NON-NLS-1$
		genericObjectPool.setMaxIdle((Integer) configuration.getField("ConnectionPoolingMaxIdle")); //$NON-NLS-1$
		genericObjectPool.setMinIdle((Integer) configuration.getField("ConnectionPoolingMinIdle")); //$NON-NLS-1$
		genericObjectPool.setTimeBetweenEvictionRunsMillis((Long) configuration.getField("ConnectionPoolingTimeBetweenEvictionRunsMillis")); //$NON-NLS-1$
		genericObjectPool.setSoftMinEvictableIdleTimeMillis((Long) configuration.getField("ConnectionPoolingSoftMinEvictableIdleTimeMillis")); //$NON-NLS-1$
		genericObjectPool.setNumTestsPerEvictionRun((Integer) configuration.getField("ConnectionPoolingNumTestsPerEvictionRun")); //$NON-NLS-1$
		DataSourceConnectionFactory dataSourceConnectionFactory = new DataSourceConnectionFactory(getPrimaryDataSource());
		// Constructing the factory registers it with the pool, so the object need not be stored.
		// It uses no validation query or statement pool, and pooled connections default to
		// read-write with auto-commit on.
		new PoolableConnectionFactory(dataSourceConnectionFactory, genericObjectPool, null, null, false, true);
		logger.trace("ConnectionPooling successfully setup"); //$NON-NLS-1$
		// Each getConnection on this data source borrows from genericObjectPool.
		return new PoolingDataSource(genericObjectPool);
	}

	public javax.sql.DataSource getPrimaryDataSource()
	{
		return primaryDataSource;
	}

	public javax.sql.DataSource getPooledDataSource()
	{
		return pooledDataSource;
	}

	public javax.sql.DataSource getUnpooledDataSource()
	{
		return unpooledDataSource;
	}

	public void closePool()
	{
		try
		{
			if (pool != null)
			{
				// A failure on close is logged, not thrown, so shutdown carries on.
				pool.close();
			}
		}
		catch (Exception e)
		{
			logger.error("Error on releasing Connection Bus resources.", e); //$NON-NLS-1$
		}
	}

	public ObjectPool<Connection> getPool()
	{
		return pool;
	}

	public JDBCDataStoreConfiguration getConfiguration()
	{
		return configuration;
	}

	public ILogNode getLogger()
	{
		return logger;
	}
}
