/*
 * Closes JDBC statements and their connections on a background thread. release queues a statement,
 * and the worker takes each in turn, closes it, then resets auto-commit on its connection and
 * closes that too. stop sets a flag checked at the top of each pass, and interrupts the worker
 * only while it may be blocked on the queue.
 */
package com.dravivo;

import com.dravivo.core.component.ICore;
import com.dravivo.logging.ILogNode;

import java.sql.Connection;
import java.sql.Statement;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class StatementReleaser implements Runnable
{
	private final ConnectionProvider connectionManager;
	private final BlockingQueue<Statement> statementQueue = new LinkedBlockingQueue<Statement>();
	private Thread worker;
	private final AtomicBoolean stopRequested = new AtomicBoolean();
	private final AtomicBoolean waiting = new AtomicBoolean();
	private final ILogNode logger;

	public StatementReleaser(ICore core, ConnectionProvider connectionManager)
	{
		this.connectionManager = connectionManager;
		this.logger = core.getLogger("ConnectionBus"); //$NON-NLS-1$
	}
	
	public void start()
	{
		if (worker == null)
			worker = new Thread(this, "CB-JDBC-CloseStatementsAndConnections"); //$NON-NLS-1$
		worker.start();
	}

	public void stop()
	{
		if (worker != null)
		{
			stopRequested.set(true);
			if (waiting.get())
				worker.interrupt();
		}
	}

	@Override
	public void run()
	{
		while (true)
		{
			try
			{
				waiting.set(true);
				if (stopRequested.get())
					return;
				Statement statement = this.statementQueue.take();
				waiting.set(false);
				Connection connection = null;
				try
				{
					// The connection is read before closing, since a closed statement may no
					// longer return it.
					connection = statement.getConnection();
					statement.close();
				}
				catch(Throwable t)
				{
					logger.error("Error on closing JDBC statement: " + t.getMessage()); //$NON-NLS-1$
				}
				if (connection != null)
				{
					try
					{
						// Auto-commit is reset before close so the pooled connection goes back in
						// its default mode.
						connection.setAutoCommit(true);
						connection.close();
					}
					catch(Throwable t)
					{
						// A connection that fails to close is invalidated so the pool discards it.
						connectionManager.invalidateConnection(connection);
						logger.error("Error on closing JDBC connection: " + t.getMessage()); //$NON-NLS-1$
					}
				}
			}
			catch (InterruptedException e)
			{
				// Stop the loop
				break;
			}
			catch (Throwable t)
			{
				logger.error("Error on closing JDBC statement and connection: " + t.getMessage()); //$NON-NLS-1$
				try
				{
					// After an unexpected error the worker pauses one second before taking the
					// next statement.
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					// Breakout of the catch block and start processing again...
				}
			}
		}
	}

	public void release(Statement statement)
	{
		if (statement == null)
			return;
		// The queue is unbounded, so add does not block the caller.
		statementQueue.add(statement);
	}
}
