/*
 * Hands out JDBC connections from a DatabaseProvider built for the configured database, and
 * retries failed attempts with growing pauses. borrowConnection draws from the pooled data source
 * and getSuperConnection from the unpooled one. Both run the fetch inside
 * AccessController.doPrivileged and pass each SQLException to a failure handler, which either
 * rethrows it or logs it and returns so the loop retries. The handlers rethrow at once for the
 * DBMS's fatal error or any error its metadata recognises, and otherwise give up on the fourth
 * attempt. The wasDisconnected flag links the two steps: a give-up on a connection-class SQL state
 * sets it, and the next successful borrow logs the reconnect and clears it.
 */
package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusRuntimeException;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.connectionbus.DBMSType;
import com.dravivo.systemwideinterfaces.connectionbus.JDBCDataStoreConfiguration;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.pool.ObjectPool;

public class ConnectionProvider
{
	private final DatabaseProvider provider;
	/**
	 * Pooled data source, taken from the provider once at construction; borrowConnection draws
	 * only from it.
	 */
	private final DataSource dataSource;
	private final ILogNode logger;
	/**
	 * Set when retrieving a connection is given up because the database seems to be unreachable,
	 * and reset after the next successful retrieval.
	 */
	private boolean wasDisconnected;

	public ConnectionProvider(JDBCDataStoreConfiguration configuration, ILogNode logger)
	{
		DatabaseProvider provider;
		provider = DatabaseProvider.create(configuration, logger);
		// initialize must run before getPooledDataSource, which returns null until the data
		// sources are built.
		provider.initialize();
		this.provider = provider;
		dataSource = provider.getPooledDataSource();
		this.logger = logger;
	}

	public Connection borrowConnection() throws SQLException
	{
		Connection connection = null;
		int tries = 0;
		// Pause in milliseconds before the next attempt. It doubles after each sleep, giving
		// pauses of 100, 200 and 400 ms (700 ms in all) before the handler throws on the fourth
		// failure.
		int sleepTime = 100;
		while (connection == null)
		{
			tries++;

			try
			{
				// doPrivileged wraps checked exceptions from run in PrivilegedActionException,
				// while unchecked ones pass straight through.
				connection = AccessController.doPrivileged(new PrivilegedExceptionAction<Connection>() {
					@Override
					public Connection run()
						throws Exception
					{
						return connect();
					}

					private Connection connect()
							throws SQLException
					{
						return dataSource.getConnection();
					}
				});
			}
			catch (PrivilegedActionException e)
			{
				Throwable cause = e.getCause();
				if (cause instanceof SQLException)
				{
					// Either rethrows, which ends the loop with the SQLException, or logs and
					// returns so the loop tries again.
					handleConnectionFailure(tries, (SQLException) cause);
					try
					{
						Thread.sleep(sleepTime);
						sleepTime *= 2;
					}
					catch (InterruptedException e1)
					{
						// An interrupted sleep is logged, and the loop retries at once without
						// doubling the pause.
						logger.error("InterruptedException while sleeping in ConnectionManager::getConnection:" + e1.getMessage()); //$NON-NLS-1$
					}
				}
				else
				{
					// Any other checked cause is wrapped in the unchecked
					// ConnectionBusRuntimeException.
					throw new ConnectionBusRuntimeException(cause);
				}
			}
		}
		// Only a give-up that set the flag is followed by this message, on the first borrow that
		// succeeds afterwards.
		if (wasDisconnected)
		{
			logger.info("Successfully reconnected to database."); //$NON-NLS-1$
			wasDisconnected = false;
		}
		return connection;
	}

	public void discardConnections()
	{
		// Clearing the pool drops its idle connections; connections already borrowed stay open.
		provider.clearPool();
	}

	public void invalidateConnection(Connection con)
	{
		provider.invalidateConnection(con);
	}

	public Connection getSuperConnection() throws SQLException
	{
		Connection connection = null;
		int tries = 0;
		int sleepTime = 100;
		// The unpooled source is checked on every pass. When the provider has none, as for HSQLDB,
		// the loop never runs and null is returned.
		while ((connection == null) && (provider.getUnpooledDataSource() != null))
		{
			tries++;
			try
			{
				connection = AccessController.doPrivileged(new PrivilegedExceptionAction<Connection>() {
					@Override
					public Connection run() throws Exception
					{
						return connect();
					}

					private Connection connect() throws SQLException
					{
						return provider.getUnpooledDataSource().getConnection();
					}
				});
			}
			catch (PrivilegedActionException e)
			{
				Throwable cause = e.getCause();
				if (cause instanceof SQLException)
				{
					// Same retry rules as the pooled path, but without the pool statistics and
					// without setting wasDisconnected.
					handleUnpooledConnectionFailure(tries, (SQLException) cause);
					try
					{
						Thread.sleep(sleepTime);
						sleepTime *= 2;
					}
					catch (InterruptedException e1)
					{
						logger.error("InterruptedException while sleeping in ConnectionManager::getConnection:" + e1.getMessage()); //$NON-NLS-1$
					}
				}
				else
				{
					throw new ConnectionBusRuntimeException(cause);
				}
			}
		}
		return connection;
	}

	/**
	 * A connection of its own from the primary (unpooled) data source; the caller closes it.
	 */
	public Connection openDedicatedConnection() throws SQLException
	{
		return provider.getPrimaryDataSource().getConnection();
	}

	public void closePool()
	{
		provider.closePool();
	}

	public DatabaseProvider getDataStore()
	{
		return provider;
	}

	private void handleConnectionFailure(int tries, SQLException e)
			throws SQLException
	{
		DBMSType dbmsType = provider.getConfiguration().getDBMSType();
		DataStoreMetadata dataTypeMapper = DataStoreMetadata.forDbmsType(dbmsType);
		SqlError fatalError = dataTypeMapper.getFatalError();
		// The fatal error must match both error code and SQL state; ObjectUtils.equals treats two
		// null states as equal.
		if ((fatalError != null) && (fatalError.errorCode == e.getErrorCode()) && (ObjectUtils.equals(fatalError.sqlState, e.getSQLState())))
		{
			throw e;
		}

		// Pool counts are logged for each non-fatal failure, before the handler decides whether to
		// retry.
		final ObjectPool pool = provider.getPool();
		if (pool != null)
		{
			StringBuilder message = new StringBuilder();
			message.append("Database connections: "); //$NON-NLS-1$
			message.append(pool.getNumActive());
			message.append(" active, "); //$NON-NLS-1$
			message.append(pool.getNumIdle());
			message.append(" idle."); //$NON-NLS-1$
			logger.warn(message.toString());
		}
		// Any error the DBMS metadata knows is treated as final and rethrown without a retry.
		SqlError matchError = dataTypeMapper.matchError(e.getErrorCode(), e.getSQLState());
		if (matchError != null)
		{
			throw e;
		}
		// tries counts from 1, so this is the fourth failed attempt; the first three log Retrying
		// (1/4) to (3/4) and return.
		if (tries > 3)
		{
			logger.error("Opening JDBC connection to "+ provider.getConfiguration().getHostName() + //$NON-NLS-1$
						":" + provider.getConfiguration().getPortNumber() + " failed with SQLState: " + //$NON-NLS-1$ //$NON-NLS-2$
						e.getSQLState() + " Error code: " + e.getErrorCode() + //$NON-NLS-1$
						" Message: " + e.getMessage() //$NON-NLS-1$
						+ ", giving up...(4/4)"); //$NON-NLS-1$

			// For example, state 08001 or 57000 sets the flag, while 57014 and a null state leave
			// it unset.
			String sqlState = e.getSQLState();
			// Sometimes SQLServer is configured to report insufficient resource (SQL State 57)
			// SQLState 57014 (query timeout) is a false positive.
			if (sqlState != null
					&& (sqlState.startsWith( "08") //$NON-NLS-1$
					|| (sqlState.startsWith("57") && !sqlState.equals("57014")) //$NON-NLS-1$ //$NON-NLS-2$
					))
			{
				// the network connection might be lost or insufficient resources
				this.wasDisconnected = true;
			}
			throw e;
		}
		logger.error("Opening JDBC connection to "+ provider.getConfiguration().getHostName() + //$NON-NLS-1$
					":" + provider.getConfiguration().getPortNumber() + " failed with SQLState: " + //$NON-NLS-1$ //$NON-NLS-2$
					e.getSQLState() + " Error code: " + e.getErrorCode() + //$NON-NLS-1$
					" Message: " + e.getMessage() + //$NON-NLS-1$
					" Retrying...(" + tries + "/4)"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void handleUnpooledConnectionFailure(int tries, SQLException e)
			throws SQLException
	{
		DBMSType dbmsType = provider.getConfiguration().getDBMSType();
		DataStoreMetadata dataTypeMapper = DataStoreMetadata.forDbmsType(dbmsType);
		SqlError fatalError = dataTypeMapper.getFatalError();
		if ((fatalError != null) && (fatalError.errorCode == e.getErrorCode()) && (ObjectUtils.equals(fatalError.sqlState, e.getSQLState())))
		{
			throw e;
		}

		SqlError matchError = dataTypeMapper.matchError(e.getErrorCode(), e.getSQLState());
		if (matchError != null)
		{
			throw e;
		}
		if (tries > 3)
		{
			logger.error("Opening JDBC connection to "+ provider.getConfiguration().getHostName() + //$NON-NLS-1$
						":" + provider.getConfiguration().getPortNumber() + " failed with SQLState: " + //$NON-NLS-1$ //$NON-NLS-2$
						e.getSQLState() + " Error code: " + e.getErrorCode() + //$NON-NLS-1$
						" Message: " + e.getMessage() //$NON-NLS-1$
						+ ", giving up...(4/4)"); //$NON-NLS-1$
			throw e;
		}
		logger.error("Opening JDBC connection to "+ provider.getConfiguration().getHostName() + //$NON-NLS-1$
					":" + provider.getConfiguration().getPortNumber() + " failed with SQLState: " + //$NON-NLS-1$ //$NON-NLS-2$
					e.getSQLState() + " Error code: " + e.getErrorCode() + //$NON-NLS-1$
					" Message: " + e.getMessage() + //$NON-NLS-1$
					" Retrying...(" + tries + "/4)"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
