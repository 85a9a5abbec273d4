package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusRuntimeException;
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.List;

public class SqlServerModelSynchronizer extends Dialect
{
	/**
	 * Sets SQL Server's renderers of renames (sp_rename), of column changes (ALTER COLUMN with the
	 * whole type), of dropping an identity or an index (named with its table), and of sequences,
	 * which SQL Server would start at the lowest bigint. Tables, columns, new indexes and
	 * constraints keep the generic renderers.
	 */
	public SqlServerModelSynchronizer(JdbcDataStore dataStore)
	{
		super(dataStore);

		setQuotePrefix("[");
		setQuoteSuffix("]");

		setTableNameRenderer(new RenameTableCommand(this, "EXEC sp_rename %s, %s", "'", "'"));
		setAlterColumnNameRenderer(new AlterColumnNameCommand(this, "EXEC sp_rename '%s.%s', '%s', 'COLUMN'", "", ""));
		setAlterSequenceNameRenderer(new RenameSequenceFormat(this, "EXEC sp_rename %s, %s", "'", "'"));
		setAlterColumnTypeRenderer(new AlterColumnTypeFormat(this, "ALTER TABLE %s ALTER COLUMN %s %s NULL"));
		setAlterColumnRequiredRenderer(new AlterColumnRequiredFormat(this, "ALTER TABLE %s ALTER COLUMN %s %s NOT NULL", "ALTER TABLE %s ALTER COLUMN %s %s NULL"));
		setDropGeneratedKeyRenderer(new SqlServerDropIdentityRenderer(this));
		setDropIndexRenderer(new DropIndexFormat(this, "DROP INDEX %s ON %s"));
		setCreateSequenceRenderer(new HsqldbCreateSequenceRenderer(this));
	}
	
	@Override
	public void addVersionLogTableCommands(List<SQLCommand> commands) {
		Connection connection = null;
		try {
			connection = getConnection();
			// The runtime's version log is the table of the model version.
			IdMappingColumns names = new IdMappingColumns(getDataTypeMapper());
			if (!SchemaVersionReader.tableExists(connection, names.versionLogTable())) {
				Table table = new Table(names.versionLogTable());
				Column version = table.addColumn(new Column(table, names.versionLogVersionColumn(), Types.NVARCHAR, 50, null, true, false));
				table.addColumn(new Column(table, names.versionLogDateColumn(), Types.TIMESTAMP, 0, null, false, false));
				table.addColumn(new Column(table, names.versionLogKeyColumn(), Types.NVARCHAR, 50, null, false, false));
				table.setPrimaryKey(new PrimaryKey(names.versionLogTable() + "$pk", Collections.singletonList(version)));
				renderCreateTable(commands, table);
			}
		} catch (SQLException e) {
			throw new ConnectionBusRuntimeException(e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException ex) {
				}
			}
		}
	}
}
