/*
 * Builds the synchronization plan for a JDBC data store. validate first lets the schema reader add
 * commands while it reads the stored schema info. If the reader added none, the stored version is
 * checked and model DDL is built, and version-record commands are appended only when that DDL is
 * non-empty. If the reader added commands, only those are returned, with reason REASON_EXISTING
 * and the existing-model flag set, which makes requiresRestart true.
 */
package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusImpl;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataStoreValidator {
	
	private final MetaObjectSqlBuilder modelDdlBuilder;
	private final SchemaVersionReader databaseReader;
	private final SqlGenerator queryRenderer;
    private final JdbcDataStore dataStore;

	public DataStoreValidator(JdbcDataStore dataStore)	{
		modelDdlBuilder = new MetaObjectSqlBuilder(dataStore);
		databaseReader = new SchemaVersionReader(dataStore);
		queryRenderer = dataStore.getQueryBuilder();
        this.dataStore = dataStore;
	}
	
	/**
	 * Builds synchronization information. Reads existing schema version from database and 
	 * generates SQL commands to synchronize database schema with object model.
	 * @return synchronization info
	 */
	public DatabaseSynchronizationImpl validate()
	{		
		List<SQLCommand> commands = new ArrayList<SQLCommand>();
			
		boolean existingModel = false;
		
		int reason = DatabaseSynchronizationImpl.REASON_INITIAL;
		SchemaInfo schemaInfo = databaseReader.readSchemaInfo(commands);
		
		// Commands from readSchemaInfo mean no model DDL is built during this pass.
		if (commands.size() == 0) {
			// A null version passes this check; for example, a stored 2.9 throws, while 3.0 or
			// later continues.
			if (schemaInfo.getVersion() != null && schemaInfo.getVersion().compareTo(Version.fromString("3.0")) < 0) {
				throw new DravivoRuntimeException("Unsupported database version '" + schemaInfo.getVersion() + "'");
			}
			commands.addAll(modelDdlBuilder.buildCommands(schemaInfo));
			//Only add the version info if there is something to be done.
			if (commands.size() > 0) {
				VersionRecordWriter versionWriter = new VersionRecordWriter(dataStore);
				if(schemaInfo.getVersion() == null) {
					versionWriter.addVersionCommandsWithReason(commands, ConnectionBusImpl.VERSION, new Date(), ChangeReason.NEW_DATABASE);
				} else {
					versionWriter.addVersionCommands(commands, ConnectionBusImpl.VERSION, new Date());
				}
			}
		} else {
			reason = DatabaseSynchronizationImpl.REASON_EXISTING;
			existingModel = true;
		}
		
		// The same list object is handed over, so later appends or clears on the result change
		// this list.
		DatabaseSynchronizationImpl syncInfo = new DatabaseSynchronizationImpl(commands, queryRenderer);
		syncInfo.setReason(reason);
		syncInfo.setExistingModel(existingModel);
		syncInfo.setDatabaseName(schemaInfo.getDatabaseName());
		syncInfo.setVersion(schemaInfo.getVersion());
		
		return syncInfo;
	}
}
