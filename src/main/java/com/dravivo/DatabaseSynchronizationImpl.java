package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.CurrentSQLCommand;
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.DatabaseSynchronizationInformation;
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.util.List;

/**
 * Holds the command list from DatabaseSynchronizer together with the schema name, version and
 * reason.
 */
public class DatabaseSynchronizationImpl implements DatabaseSynchronizationInformation {

	private final List<SQLCommand> commands;
	private CommandExecutor executor;
	private boolean createDatabase;
	private String databaseName;
	private final SqlGenerator queryRenderer;
	private Version version;
	private boolean existingModel;
	private int reason;
	
	/**
	 * Reason codes set by DatabaseSynchronizer. Only these two are defined here.
	 */
	public static final int REASON_INITIAL = 1;
	public static final int REASON_EXISTING = 3;

	public DatabaseSynchronizationImpl(List<SQLCommand> sqlCommandList, SqlGenerator queryRenderer) {

		this.queryRenderer = queryRenderer;
		// The list is kept by reference, not copied. Changes through this object show in the
		// caller's list and the other way round.
		commands = sqlCommandList;
	}

	public void setCreateDatabase(boolean createDatabase) {
		this.createDatabase = createDatabase;
	}

	@Override
	public boolean shouldCreateDatabase() {
		return createDatabase;
	}

	public void setDatabaseName(String name) {
		this.databaseName = name;
	}
	
	@Override
	public String getDatabaseName() {
		return databaseName;
	}

	@Override
	public List<SQLCommand> getDDLCommands() {
		return commands;
	}
	
	/**
	* Adds the given {@code sqlCommandList} to this {@link DatabaseSynchronizationInformation}.
	*
	* @param sqlCommandList List of extra SQL queries you may want to add to this {@link DatabaseSynchronizationInformation}.
	* @return this {@link DatabaseSynchronizationInformation} with the given {@code sqlCommandList} added.
	*/
	public DatabaseSynchronizationImpl appendCommands(List<SQLCommand> sqlCommandList) {
		// Added commands go after the existing ones, so they run last. A null list throws
		// NullPointerException.
		commands.addAll(sqlCommandList);
		return this;
	}
	
	/**
	* Returns this {@link DatabaseSynchronizationInformation} with all DDL queries removed from it.
	*
	* @return this {@link DatabaseSynchronizationInformation} with all DDL queries removed from it.
	*/
	public DatabaseSynchronizationImpl clearCommands() {
		commands.clear();
		return this;
		
	}
	
	public List<String> getDeparameterizedQueries(){
		return queryRenderer.deparameterize(commands);
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public boolean isExistingModel() {
		return existingModel;
	}

	public void setExistingModel(boolean existingModel) {
		this.existingModel = existingModel;
	}

	/**
	 * The runtime version that last synchronized the database; null for a new database.
	 */
	public Version getPreviousRuntimeVersion() {
		return version;
	}

	/**
	 * After the commands that bring an existing model's schema up to this runtime's version, the
	 * database is validated again before it is used.
	 */
	public boolean requiresRestart() {
		return reason == REASON_EXISTING;
	}

	public int getReason() {
		return reason;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	public void setCommandExecutor(CommandExecutor executor) {
		this.executor = executor;
	}
	
	/**
	 * Null when no executor is set. Otherwise it returns the executor's current command, which is
	 * itself null between runs.
	 */
	public CurrentSQLCommand getCurrentSQLCommand() {
		return executor != null ? executor.getCurrentCommand() : null;
	}

	@Override
	public DatabaseSynchronizationInformation clearDDLCommands() {
		return clearCommands();
	}

	@Override
	public DatabaseSynchronizationInformation addDDLCommands(List sqlCommandList) {
		return appendCommands(sqlCommandList);
	}
}
