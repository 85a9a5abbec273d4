/*
 * Runs a batch of SQL commands against connections supplied by a ConnectionProvider and turns any
 * SQLException into a ConnectionBusException with a readable message. Ordinary commands share one
 * lazily borrowed connection with auto-commit off, so they form one transaction that is committed
 * at the end or rolled back on failure. Commands flagged to use the super connection each get
 * their own connection. Commands flagged as isolated run on their own connection, optionally on a
 * separate thread with a timeout, and their failures are only logged. The command being run is
 * kept in currentCommand so other callers can read progress through getCurrentCommand.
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

import scala.collection.JavaConverters;

public class CommandExecutor {

	private final ILogNode logger = MxRuntimeImpl.getInstance().getLogger(
			"ConnectionBus_Validation");
	/**
	 * Set before each command runs and reset to null when execute finishes or throws, so it is
	 * non-null only while a batch is running.
	 */
	private CurrentSQLCommand currentCommand;
	private final ConnectionProvider connectionProvider;

	public CommandExecutor(ConnectionProvider connectionProvider) {
		this.connectionProvider = connectionProvider;
	}

	public void execute(List<SQLCommand> sqlCommands)
			throws ConnectionBusException {
		// A null or empty list does nothing: no connection is borrowed and nothing is thrown.
		if (sqlCommands != null && sqlCommands.size() > 0) {
			StringBuilder executedSql = new StringBuilder();
			try {
				executeAll(sqlCommands, executedSql);
			} catch (SQLException e) {
				StringBuilder exceptions = new StringBuilder();
				StringBuilder exceptionInfo;
				boolean first = true;
				// SQLException is Iterable over its chained next exceptions and their causes; the
				// first element gets the header followed by the failing command's text, and later
				// elements add a "Caused by" line only when they are SQLExceptions carrying state
				// and code.
				for (Throwable exception : e) {
					exceptionInfo = new StringBuilder();
					if (exception instanceof SQLException) {
						SQLException sqlException = (SQLException) exception;
						exceptionInfo.append("(SQL State: ")
								.append(sqlException.getSQLState())
								.append(", Error Code: ")
								.append(sqlException.getErrorCode()).append(')');
					}
					if (first) {
						first = false;
						exceptions
								.append("Error ")
								.append(exceptionInfo)
								.append(" on executing:")
								.append(SystemUtils.LINE_SEPARATOR)
								.append(SystemUtils.LINE_SEPARATOR)
								.append(executedSql);
					} else if (exceptionInfo.length() > 0) {
						exceptions.append(SystemUtils.LINE_SEPARATOR)
								.append("Caused by: ").append(exceptionInfo);
					}
				}
				// The rollback this refers to was done in executeAll and covers only the shared
				// connection borrowed there.
				exceptions.append(SystemUtils.LINE_SEPARATOR)
						.append(SystemUtils.LINE_SEPARATOR)
						.append("All changes are rolled back.");
				throw new ConnectionBusException(exceptions.toString(), e);
			} finally {
				currentCommand = null;
			}
		}
	}

	private void executeAll(List<SQLCommand> sqlCommands,
			StringBuilder executedSql) throws SQLException {
		Connection connection = null;
		Statement statement = null;
		int commandIndex = 0;
		int nrOfCommands = sqlCommands.size();
		try {
			for (SQLCommand sqlCommand : sqlCommands) {
				// The index is pre-incremented, so commands are numbered from 1, matching the
				// "command 1 of N" debug log.
				currentCommand = new CurrentSQLCommand(++commandIndex,
						sqlCommand.toString());
				logCommand(commandIndex, nrOfCommands, sqlCommand);

				// Parameters arrive as a Scala sequence and are converted to a Java list for JDBC
				// binding.
				List<Object> parameters = JavaConverters
						.seqAsJavaListConverter(sqlCommand.getParameters())
						.asJava();
				// A PreparedStatement is used only when there is at least one parameter; otherwise
				// plain Statement execution is used.
				boolean prepared = parameters != null && parameters.size() > 0;
				try {
					if (sqlCommand.mustExecuteIsolated()) {
						// Passing whether a shared connection is already borrowed lets an isolated
						// command that must be the only connection refuse to run.
						executeIsolated(sqlCommand, parameters, prepared,
								connection != null);
					} else {
						if (sqlCommand.useSuperConnection()) {
							executeOnSuperConnection(sqlCommand, parameters,
									prepared);
						} else {
							// Borrowed on the first shared command only; auto-commit is turned off
							// so every later shared command joins the same transaction.
							if (connection == null) {
								connection = connectionProvider.borrowConnection();
								connection.setAutoCommit(false);
							}
							if (prepared) {
								executePrepared(connection, sqlCommand,
										parameters);
							} else {
								// One Statement is created and reused for every parameterless
								// command on the shared connection.
								if (statement == null) {
									statement = connection.createStatement();
								}
								statement.execute(sqlCommand.getValue());
							}
							// A mustCommit command commits everything done so far on the shared
							// connection; a later failure can only roll back work after this
							// point.
							if (sqlCommand.mustCommit()) {
								connection.commit();
							}
						}
					}
				} catch (SQLException e) {
					// Only the failing command's text is appended, so the final error message
					// names that command and not the whole batch.
					appendCommandInfo(executedSql, sqlCommand);
					throw e;
				}
			}
			// The closing commit happens only if some command actually borrowed the shared
			// connection.
			if (connection != null) {
				connection.commit();
			}
		} catch (SQLException e) {
			// Roll back first, then rethrow; the finally block closes the connection in both the
			// success and failure paths.
			rollbackConnection(connection);
			throw e;
		} finally {
			closeConnection(connection);
		}
	}

	private void appendCommandInfo(StringBuilder executedSql,
			SQLCommand sqlCommand) {
		executedSql.append(sqlCommand).append(SystemUtils.LINE_SEPARATOR)
				.append(SystemUtils.LINE_SEPARATOR);
		if (sqlCommand.getExceptionInfoText() != null) {
			executedSql.append(sqlCommand.getExceptionInfoText());
		}
	}

	private void closeConnection(final Connection connection) {
		if (connection != null) {
			try {
				// Auto-commit is restored before close, so the connection is not handed back in
				// manual-commit mode.
				connection.setAutoCommit(true);
				connection.close();
			} catch (Exception e) {
				logger.error("Error occurred on closing database connection: "
						+ e.getLocalizedMessage());
			}
		}
	}

	private void logCommand(int commandIndex, int nrOfCommands,
			SQLCommand sqlCommand) {
		if (logger.isDebugEnabled()) {
			StringBuilder logMessage = new StringBuilder();
			logMessage.append("Executing command ").append(commandIndex)
					.append(" of ").append(nrOfCommands);

			logger.debug(logMessage + " - " + sqlCommand);
		}
	}

	private void rollbackConnection(final Connection connection) {
		if (connection != null) {
			try {
				connection.rollback();
			} catch (Exception e) {
				logger.error("Exception occurred, but rollback also not succeeded: "
						+ e.getLocalizedMessage());
			}
		}
	}

	private void executeOnSuperConnection(SQLCommand sqlCommand,
			List<Object> parameters, boolean prepared) throws SQLException {
		// A fresh super connection is fetched for each command and closed afterwards, so its work
		// is outside the shared transaction.
		Connection superConnection = this.connectionProvider.getSuperConnection();
		try {
			if (prepared) {
				executePrepared(superConnection, sqlCommand, parameters);
			} else {
				Statement s = superConnection.createStatement();
				try {
					s.execute(sqlCommand.getValue());
				} finally {
					s.close();
				}
			}
		} finally {
			superConnection.close();
		}
	}

	/**
	 * Every Throwable here is caught and logged, so a failing isolated command neither stops the
	 * batch nor triggers a rollback.
	 */
	private void executeIsolated(final SQLCommand sqlCommand,
			final List<Object> parameters, final boolean prepared,
			final boolean connectionOpen) {
		Callable<Boolean> callable = createCallable(sqlCommand, parameters,
				prepared, connectionOpen);
		try {

			// A timeout above zero, in milliseconds, runs the command on a new thread; zero or
			// less runs it inline on the calling thread with no limit.
			if (sqlCommand.getTimeout() > 0) {
				runWithTimeout(callable, sqlCommand);
			} else {
				callable.call();
			}
		} catch (Throwable e) {
			StringBuilder logMessage = new StringBuilder();
			logMessage.append("Error on executing:")
					.append(SystemUtils.LINE_SEPARATOR)
					.append(SystemUtils.LINE_SEPARATOR).append(sqlCommand)
					.append(SystemUtils.LINE_SEPARATOR)
					.append(SystemUtils.LINE_SEPARATOR)
					.append("The following error occurred: "
							+ e.getLocalizedMessage());
			logger.error(logMessage.toString());
		}
	}

	private void runWithTimeout(Callable<Boolean> callable,
			final SQLCommand sqlCommand) throws InterruptedException,
			Throwable, TimeoutException {
		FutureTask<Boolean> futureTask = new FutureTask<>(callable);
		Thread thread = new Thread(futureTask);
		thread.start();
		try {
			futureTask.get(sqlCommand.getTimeout(), TimeUnit.MILLISECONDS);
		} catch (ExecutionException e) {
			// The ExecutionException wrapper is removed so the logged message is the command's own
			// error.
			throw e.getCause();
		} catch (TimeoutException ex) {
			if (sqlCommand.mustBeTheOnlyConnection()) {
				throw new TimeoutException(
						"There are already other connections to the database. "
								+ "This command requires a connection which is the only connection to the database.");
			}
			throw new TimeoutException(TimeoutException.class.getName());
		}
	}

	private Callable<Boolean> createCallable(final SQLCommand sqlCommand,
			final List<Object> parameters, final boolean prepared,
			final boolean connectionOpen) {
		Callable<Boolean> callable = new Callable<Boolean>() {
			public Boolean runCommand() throws Exception {
				// If the batch already holds a shared connection this throws; otherwise the
				// provider's connections are discarded before a new one is taken.
				if (sqlCommand.mustBeTheOnlyConnection()) {
					if (connectionOpen) {
						throw new ConnectionBusException(
								"There are already other connections to the database. "
										+ "This command requires a connection which is the only connection to the database.");
					}
					connectionProvider.discardConnections();
				}
				Connection connect;
				if (sqlCommand.useSuperConnection()) {
					connect = connectionProvider.getSuperConnection();
				} else {
					connect = connectionProvider.borrowConnection();
				}
				try {
					if (prepared) {
						executePrepared(connect, sqlCommand, parameters);
					} else {
						Statement s = connect.createStatement();
						try {
							s.execute(sqlCommand.getValue());
						} finally {
							s.close();
						}
					}
				} finally {
					connect.close();
				}

				return true;
			}

			@Override
			public Boolean call() throws Exception {
				return runCommand();
			}
		};
		return callable;
	}

	private void executePrepared(Connection connection,
			SQLCommand sqlCommand, List<Object> parameters) throws SQLException {
		PreparedStatement preparedStatement = connection
				.prepareStatement(sqlCommand.getValue());
		try {
			int index = 0;
			// Parameters are bound from index 1 in list order; for example [42, ts] gives
			// setObject(1, 42) and setTimestamp(2, ts).
			for (Object parameter : parameters) {
				index++;
				if (parameter instanceof Timestamp) {
					preparedStatement.setTimestamp(index, (Timestamp) parameter);
				} else {
					preparedStatement.setObject(index, parameter);
				}
			}
			preparedStatement.execute();
		} finally {
			preparedStatement.close();
		}
	}

	public CurrentSQLCommand getCurrentCommand() {
		return currentCommand;
	}

}
