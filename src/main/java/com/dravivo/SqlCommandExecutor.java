/*
 * Runs a list of SQL commands and reports failures. Ordinary commands share one connection with
 * auto-commit off and are committed at the end. Isolated commands run on their own connection,
 * optionally on a separate thread with a timeout. Super-connection commands run on an unpooled
 * connection outside the shared transaction. currentCommand exposes the running command to
 * getCurrentCommand and is reset when executeCommands ends. On an SQLException the shared
 * transaction is rolled back, and a message naming the failing command and each chained SQL state
 * is thrown.
 */
package com.dravivo;

import com.dravivo.core.impl.MxRuntimeImpl;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.connectionbus.ConnectionBusException;
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.CurrentSQLCommand;
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.SystemUtils;

import scala.collection.JavaConversions;

public class SqlCommandExecutor {

	private final ILogNode log = MxRuntimeImpl.getInstance().getLogger("ConnectionBus_Validation");
    /**
     * Holds the 1-based position and text of the command being run; it is null outside a run.
     */
    private CurrentSQLCommand currentCommand;
	private final ConnectionManager connections;

	public SqlCommandExecutor(ConnectionManager connections) {
		this.connections = connections;
	}

	public void executeCommands(List<SQLCommand> commands) throws ConnectionBusException {
		// A null or empty list does nothing, and currentCommand is left as it was.
		if (commands != null && commands.size() > 0) {
			// executeCommandList fills this only when a command fails, so the message below can
			// show that command.
			StringBuilder lastQuery = new StringBuilder();

			try {
				executeCommandList(commands, lastQuery);
			}
			catch (SQLException sqlException) {
				StringBuilder message = new StringBuilder();
				boolean firstErrorDone = false;

				// SQLException is Iterable over its chained exceptions and causes. The first one
				// heads the message with the failing command. Later ones add a "Caused by" line
				// only when they are SQLExceptions, since other throwables leave errorInfo empty.
				for (Throwable ex : sqlException) {
					StringBuilder errorInfo = new StringBuilder();
					if (ex instanceof SQLException) {
						SQLException sqlEx = (SQLException) ex;
						errorInfo.append("(SQL State: ");
						errorInfo.append(sqlEx.getSQLState());
						errorInfo.append(", Error Code: ");
						errorInfo.append(sqlEx.getErrorCode());
						errorInfo.append(')');
					}

					if (!firstErrorDone) {
						firstErrorDone = true;
						message.append("Error ");
						message.append(errorInfo);
						message.append(" on executing:");
						message.append(SystemUtils.LINE_SEPARATOR);
						message.append(SystemUtils.LINE_SEPARATOR);
						message.append(lastQuery);
					}
					else if (errorInfo.length() > 0) {
						message.append(SystemUtils.LINE_SEPARATOR);
						message.append("Caused by: ");
						message.append(errorInfo);
					}
				}

				message.append(SystemUtils.LINE_SEPARATOR);
				message.append(SystemUtils.LINE_SEPARATOR);
				// The rollback covers only the shared transaction. Work committed earlier through
				// mustCommit, and commands run isolated or on the unpooled connection, are not
				// part of it.
				message.append("All changes are rolled back.");
				throw new ConnectionBusException(message.toString(), sqlException);
			}
            finally {
                // Cleared even on failure, so getCurrentCommand returns null once the run has
                // ended.
                currentCommand = null;
            }
		}
	}

	private void executeCommandList(List<SQLCommand> commands, StringBuilder lastQuery) throws SQLException {
		
		Connection con = null;
		Statement stmt = null;
		
		boolean parameterizeQuery;
		try {
            int count = 0;
            int size = commands.size();
			for (SQLCommand node : commands) {
                count ++;

                currentCommand = new CurrentSQLCommand(count, node.toString());
                logExecution(count, size, node);
				List<Object> parameters = JavaConversions.asJavaList(node.getParameters());
				// A null or empty parameter list sends the command as plain text; otherwise it
				// goes through a PreparedStatement.
				parameterizeQuery = parameters != null && parameters.size() > 0;
					
				try {
					// The isolated flag wins over the super-connection flag. con being non-null
					// tells the isolated run that the shared connection is already open.
					if (node.mustExecuteIsolated()) {
						executeIsolated(node, parameters, parameterizeQuery, con != null);
					}
					else if (node.useSuperConnection()) {
						executeOnSuperConnection(node, parameters, parameterizeQuery);
					}
					else {
						// The shared connection opens only at the first ordinary command. A list
						// made only of isolated or super-connection commands never opens it and
						// has nothing to commit at the end.
						if (con == null) {
							con = connections.getConnection2();
							con.setAutoCommit(false);
						}
						
						if (parameterizeQuery) {
							executePrepared(con, node, parameters);
						}
						else {
							// One Statement is reused for every unparameterized ordinary command,
							// while each parameterized one gets its own PreparedStatement.
							if (stmt == null) {
								stmt = con.createStatement();
							}
							stmt.execute(node.getValue());
						}
						
						// Commits everything so far in the shared transaction, so a later failure
						// rolls back only to this point.
						if (node.mustCommit()) {
							con.commit();
						}
					}
				} catch (SQLException sqlEx) {
					// Isolated commands never reach here, because executeIsolated handles their
					// errors itself.
					appendCommandInfo(lastQuery, node);
					throw sqlEx;
				}
			}
			
			if (con != null) {
				con.commit();
			}
		} catch (SQLException sqlException) {
			rollbackConnection(con);
			throw sqlException;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					log.error("Error occurred on closing statement: " + e.getLocalizedMessage());
				}
			}
			// closeConnection turns auto-commit back on before closing and only logs its own
			// errors, so the original exception still propagates.
			closeConnection(con);
		}
	}

	private void appendCommandInfo(StringBuilder lastQuery, SQLCommand node) {
		lastQuery.append(node);
        lastQuery.append(SystemUtils.LINE_SEPARATOR);
        lastQuery.append(SystemUtils.LINE_SEPARATOR);

        // SqlCommandWrapper always returns null here, so its commands add nothing after the text.
        if (node.getExceptionInfoText() != null) {
            lastQuery.append(node.getExceptionInfoText());
        }
    }
	
	private void closeConnection(Connection con) {
		if (con != null) {
			try {
				con.setAutoCommit(true);
				con.close();
			} catch (Exception e) {
				log.error("Error occurred on closing database connection: " + e.getLocalizedMessage());
			}
		}
	}

    private void logExecution(int count, int size, SQLCommand node) {
          if (log.isDebugEnabled())  {
              StringBuilder logMsg = new StringBuilder();
              logMsg.append("Executing command ");
              logMsg.append(count);
              logMsg.append(" of ");
              logMsg.append(size);

              log.debug(logMsg + " - " + node);
          }
    }

    private void rollbackConnection(Connection con) {
		if (con != null) {
			try {
				con.rollback();
			} catch (Exception e) {
				// A failed rollback is only logged; the caller still rethrows the original
				// exception.
				log.error("Exception occurred, but rollback also not succeeded: " + e.getLocalizedMessage());
			}
		}
	}

	private void executeOnSuperConnection(SQLCommand node, List<Object> parameters, boolean parameterizeQuery) throws SQLException {

		// A new unpooled connection is opened for each such command and closed afterwards, whether
		// the command succeeds or fails.
		Connection superCon = connections.getUnpooledConnection();
		try {
			if (parameterizeQuery) {
				executePrepared(superCon, node, parameters);
			}
			else {
				Statement superStmt = superCon.createStatement();
				superStmt.execute(node.getValue());
				superStmt.close();
			}
		} finally {
			superCon.close();
		}
	}

	/**
	 * Every Throwable, including a timeout, is logged and swallowed. The list continues, and the
	 * shared transaction is not rolled back because of it.
	 */
	private void executeIsolated(SQLCommand node, List<Object> parameters, boolean queryParameterized, boolean dbConnectionsAreAlreadyOpen) {
		Callable<Boolean> callable = createCallable(node, parameters, queryParameterized, dbConnectionsAreAlreadyOpen);
		try {
			// The timeout is in milliseconds. A value of 0 or less runs the command on the calling
			// thread with no limit.
			if (node.getTimeout() > 0) {
				runWithTimeout(callable, node);
			}
			else {
				callable.call();
			}
		} catch (Throwable e) {
			StringBuilder errorMsg = new StringBuilder();
			errorMsg.append("Error on executing:");
			errorMsg.append(SystemUtils.LINE_SEPARATOR);
			errorMsg.append(SystemUtils.LINE_SEPARATOR);
			errorMsg.append(node);
			errorMsg.append(SystemUtils.LINE_SEPARATOR);
			errorMsg.append(SystemUtils.LINE_SEPARATOR);
			errorMsg.append("The following error occurred: " + e.getLocalizedMessage());
		
			// exception ignored, further command execution may continue
			log.error(errorMsg.toString());
		}
	}

	private void runWithTimeout(Callable<Boolean> callable, SQLCommand node)
			throws InterruptedException, Throwable, TimeoutException {
		FutureTask<Boolean> futureTask = new FutureTask<Boolean>(callable);

		Thread thread = new Thread(futureTask);
		thread.start();
		
		try {
			// For example, a timeout of 5000 waits at most five seconds for the worker thread.
			futureTask.get(node.getTimeout(), TimeUnit.MILLISECONDS);
		} catch (ExecutionException eEx) {
			// Unwraps the callable's own exception so that it is the one logged.
			throw eEx.getCause();
		} catch (TimeoutException tEx) {
			// For a command that needs the only connection, the timeout is reported with that
			// explanation instead of the bare exception name.
			if (node.mustBeTheOnlyConnection()) {
				throw new TimeoutException("There are already other " + "connections to the database. This command requires "
								+ "a connection which is the only connection to the database.");
			}
			
			throw new TimeoutException(TimeoutException.class.getName());
		}
	}

	private Callable<Boolean> createCallable(final SQLCommand node, final List<Object> parameters, final boolean parameterizeQuery, final boolean hasOpenConnections) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				Connection con = null;
				Statement stmt = null;
				boolean returnValue = true;

				// A command that needs the only connection fails when the shared connection is
				// already open; otherwise the pool is cleared before a connection is taken.
				if (node.mustBeTheOnlyConnection()) {
					if (hasOpenConnections) {
						throw new ConnectionBusException("There are already other " + "connections to the database. This command requires "
										+ "a connection which is the only connection to the database.");
					}
					connections.clearConnectionPool();
				}
				
				if (node.useSuperConnection()) {
					con = connections.getUnpooledConnection();
				}
				else {
					con = connections.getConnection2();
				}
				
				try {
					if (parameterizeQuery) {
						executePrepared(con, node, parameters);
					}
					else {
						stmt = con.createStatement();
						stmt.execute(node.getValue());
						stmt.close();
					}
				
				} finally {
					// The connection is closed even when execution fails; the returned value is
					// always true.
					con.close();
				}
				return returnValue;
			}
		};
	}

	/**
	 * Parameters bind from index 1 in list order. Timestamps go through setTimestamp and every
	 * other value through setObject, and the statement is closed in all cases.
	 */
	private void executePrepared(Connection con, SQLCommand node, List<Object> parameters) throws SQLException {
		PreparedStatement prepStmt = con.prepareStatement(node.getValue());
		try {
			int paramIndex = 0;
			for (Object param : parameters) {
				paramIndex++;
				if (param instanceof Timestamp)
				{
					prepStmt.setTimestamp(paramIndex, (java.sql.Timestamp) param);
				}
				else
				{
					prepStmt.setObject(paramIndex, param);
				}
			}

			prepStmt.execute();
		} finally {
			prepStmt.close();
		}
	}

    public CurrentSQLCommand getCurrentCommand() {
        return currentCommand;
    }
}
