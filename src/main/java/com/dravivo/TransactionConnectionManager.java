/*
 * Owns the single connection of one transaction, identified by transactionId and registered in
 * TransactionManager. getConnection borrows lazily with auto-commit off; commit and abort end the
 * transaction, remove it from the registry and close the connection. Savepoints are kept by UUID
 * on that connection, so getConnection must have run before createSavepoint. The class is itself a
 * CoreAction: marking it idle schedules it on the core, and if it runs, execute rolls the
 * transaction back. The next getConnection cancels the schedule.
 */
package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusRuntimeException;
import com.dravivo.core.actionmanagement.CoreAction;
import com.dravivo.core.component.ICore;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.connectionbus.DBMSType;
import com.dravivo.systemwideinterfaces.core.IContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

class TransactionConnectionManager extends CoreAction<Boolean>
{
private final ILogNode logger;
	private final UUID transactionId;
	private final ConnectionProvider connectionManager;
	private Connection connection;
	private boolean timeoutActive;
	private RunnableScheduledFuture<?> timeoutFuture;
	/**
	 * Savepoints by caller id; entries leave the map only through releaseSavepoint.
	 */
	private final Map<UUID,Savepoint> savepoints;
	private final ICore core;

	public TransactionConnectionManager(IContext context, ICore core, UUID transactionId, ConnectionProvider connectionManager) 
	{
		super(context);
		this.core = core;
		this.logger = core.getLogger("ConnectionBus"); //$NON-NLS-1$
		this.transactionId = transactionId;
		this.getMetaInfo().put("type", "TransactionConnectionManagerAction"); //$NON-NLS-1$ //$NON-NLS-2$
		this.connectionManager = connectionManager;
		this.savepoints = new HashMap<>(); 
		this.setSystemAction(true);		
	}

	public void createSavepoint(UUID savepointId)
	{
		try
		{
			Savepoint savepoint = null;
			// HSQLDB gets a named savepoint, the other databases an unnamed one
			if (DBMSType.HSQLDB.equals(connectionManager.getDataStore().getConfiguration().getDBMSType()))
			{
				savepoint = connection.setSavepoint(savepointId.toString());
			}
			else
			{
				savepoint = connection.setSavepoint();
			}
			savepoints.put(savepointId,savepoint);
		}
		catch (SQLException e)
		{
			throw new ConnectionBusRuntimeException(e);
		}
	}

	public void releaseSavepoint(UUID savepointId)
	{
		// The entry is removed before the DBMS check, so on SQL Server and Oracle the id is
		// forgotten even though nothing is released on the connection.
		Savepoint savepoint = savepoints.remove(savepointId);
		if (savepoint == null)
		{
			return;
		}

		try
		{			
			switch (connectionManager.getDataStore().getConfiguration().getDBMSType())
			{
				case SQLSERVER:
				case ORACLE:
					break;
				
				default:
					connection.releaseSavepoint(savepoint); //Savepoints are not released explicitly on SqlServer and Oracle
			}
		}
		catch (SQLException e)
		{
			// Release failures are only logged; the savepoint is already gone from the map.
			logger.error(e);
		}
	}

	public Boolean timeoutRollback()
	{
		rollback();
		return true;
	}

	public synchronized Connection getConnection() throws SQLException
	{
		// Marking the transaction active cancels any pending timeout rollback before the
		// connection is used.
		setTimeoutActive(true);
		if (connection == null)
		{
			connection = connectionManager.borrowConnection();
			try
			{
				// With auto-commit off, every statement on this connection stays in one
				// transaction until commit or rollback.
				connection.setAutoCommit(false);
			}
			catch (SQLException e)
			{
				throw new ConnectionBusRuntimeException(e);
			}
		}
		return connection;
	}

	/**
	 * The manager is removed from the registry first, so a later call with the same id creates a
	 * new manager. A failed commit is logged, rolled back and thrown, and the connection is still closed.
	 */
	public void commit()
	{
		TransactionManager.removeTransaction(transactionId);
		
		// The scheduled timeout is removed so it cannot roll back after the commit.
		if (timeoutFuture != null)
		{
			core.removeScheduledFuture(timeoutFuture);
		}
		try
		{
			if (connection != null)
			{
				connection.commit();
			}
		}
		catch (SQLException e)
		{
			logger.error("Error occurred on commit database transaction. " + e.getLocalizedMessage()); //$NON-NLS-1$
			rollback();
			throw new ConnectionBusRuntimeException(e);
		}
		closeConnection();
	}

	public void abort()
	{
		if (timeoutFuture != null)
		{
			core.removeScheduledFuture(timeoutFuture);
		}
		rollback();
	}

	public void rollbackToSavepoint(UUID savepointId)
	{
		// An unknown id falls back to rolling back the whole transaction; a savepoint that is
		// found stays in the map.
		Savepoint savepoint = savepoints.get(savepointId);
		try
		{
			if(savepoint != null)
			{
				connection.rollback(savepoint);
			}
			else if(connection != null)
			{
				connection.rollback();
			}	
		}
		catch (SQLException e)
		{
			throw new ConnectionBusRuntimeException(e);
		}
	}
	
	private void rollback(){
		// Removal comes first, so even a failing rollback leaves no registry entry behind.
		TransactionManager.removeTransaction(transactionId);
		if (connection != null)
		{
			try
			{
				connection.rollback();
			}
			catch (SQLException e)
			{
				logger.error("Error occurred on rollback database transaction. " + e.getLocalizedMessage()); //$NON-NLS-1$
			}
		}
		closeConnection();
	}
	

	private void closeConnection()
	{
		if (connection == null)
		{
			return;
		}
		try
		{
			// Auto-commit goes back on before close, matching the pool's default of auto-commit
			// on.
			connection.setAutoCommit(true);
		}
		catch (SQLException e)
		{
			logger.error("Error on set transaction mode off. " + e.getLocalizedMessage()); //$NON-NLS-1$
		}
		try
		{
			connection.close();
		}
		catch (SQLException e)
		{
			connectionManager.invalidateConnection(connection);
			logger.error("Error on closing JDBC connection after transaction. " + e.getLocalizedMessage()); //$NON-NLS-1$
		}
	}

	public boolean isTimeoutActive()
	{
		return timeoutActive;
	}

	public synchronized void setTimeoutActive(boolean timeoutActive)
	{
		// Only a change of state has any effect: true cancels the scheduled rollback, and false
		// schedules this action to run after TransactionManager.timeoutMinutes. For example,
		// markTransactionIdle sets false, and a rollback is due 10 minutes later unless
		// getConnection sets true first.
		if (this.timeoutActive != timeoutActive)
		{
			this.timeoutActive = timeoutActive;
			if (timeoutActive)
			{
				if (timeoutFuture != null)
				{
					core.removeScheduledFuture(timeoutFuture);
				}
			}
			else
			{
				timeoutFuture = core.schedule(this, TransactionManager.timeoutMinutes, TimeUnit.MINUTES);
			}
		}
	}	

	@Override
	public Boolean execute() throws Exception
    {
	    // Runs when the idle timeout fires.
	    return timeoutRollback();
    }
}
