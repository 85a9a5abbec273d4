/*
 * Static registry of open transactions, mapping each transaction id to its
 * TransactionConnectionManager. getTransactionConnection creates the manager on first use; every
 * other method looks the manager up and does nothing for an unknown id. Managers remove themselves
 * from the map on commit or rollback.
 */
package com.dravivo;

import com.dravivo.core.component.ICore;
import com.dravivo.systemwideinterfaces.core.IContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TransactionManager
{

	/**
	 * Idle time in minutes before a manager's scheduled rollback fires.
	 */
	protected static final long timeoutMinutes = 10L;

	private static ConcurrentHashMap<UUID, TransactionConnectionManager> transactions = new ConcurrentHashMap<UUID, TransactionConnectionManager>();

	public static Connection getTransactionConnection(ICore core, IContext context, ConnectionProvider connectionManager) throws SQLException
	{
		UUID transactionId = context.getTransactionId();
		TransactionConnectionManager manager = transactions.get(transactionId);
		if (manager == null)
		{
			// The manager runs in a new context created from the caller's session.
			manager = new TransactionConnectionManager(context.getSession().createContext(), core, transactionId, connectionManager);
			// putIfAbsent settles a race: if another thread registered a manager first, that one
			// is used and the new one is dropped.
			TransactionConnectionManager prevValue = transactions.putIfAbsent(transactionId, manager);
			ConnectionStatistics.count.getAndIncrement();			
			if(prevValue != null)
			{
				manager = prevValue;
			}
		}
		return manager.getConnection();
	}

	public static void addSavepoint(UUID transactionId, UUID savepointId)
	{
		TransactionConnectionManager manager = transactions.get(transactionId);
		if (manager != null)
		{
			manager.createSavepoint(savepointId);
		}
	}

	public static void releaseSavepoint(UUID transactionId, UUID savepointId)
	{
		TransactionConnectionManager manager = transactions.get(transactionId);
		if (manager != null)
		{
			manager.releaseSavepoint(savepointId);
		}
	}

	public static void markTransactionIdle(IContext context)
	{		
		UUID transactionId = context.getTransactionId();
		TransactionConnectionManager manager = transactions.get(transactionId);
		if (manager != null)
		{
			// Starts the idle timeout; the next getTransactionConnection for this id cancels it.
			manager.setTimeoutActive(false);
		}
	}	

	public static void commitTransaction(UUID transactionId)
	{
		TransactionConnectionManager manager = transactions.get(transactionId);
		if (manager != null)
		{
			manager.commit();
		}
	}

	public static void rollbackTransaction(UUID transactionId)
	{
		TransactionConnectionManager manager = transactions.get(transactionId);
		if (manager != null)
		{
			manager.abort();
		}
	}

	public static void rollbackToSavepoint(UUID transactionId, UUID savepointId)
	{
		TransactionConnectionManager manager = transactions.get(transactionId);
		if (manager != null)
		{
			manager.rollbackToSavepoint(savepointId);
		}
	}

	protected static void removeTransaction(UUID transactionId)
	{
		transactions.remove(transactionId);
	}

	public static void rollbackAll()
	{
		// ConcurrentHashMap iteration is weakly consistent, so abort removing entries during the
		// loop does not throw.
		for (TransactionConnectionManager manager : transactions.values())
		{
			manager.abort();
		}
	}
}
