package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusRuntimeException;
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class SqlServerModelSynchronizer extends Dialect
{
	public SqlServerModelSynchronizer(ConnectionBusContext connectionBus)
	{
		super(connectionBus);

		setQuoteSuffix("[");
		setQuotePrefix("]");

		addHandler(new SqlServerCreateTableHandler(this));
		addHandler(new SqlServerDropTableHandler(this));
		addHandler(new SqlServerAddColumnHandler(this));
		addHandler(new RenameHandler(this, "EXEC sp_rename %s, %s", "'", "'"));
		addHandler(new SqlServerDropColumnHandler(this));
		addHandler(new SqlServerAlterColumnHandler(this));
		addHandler(new SqlServerCreateIndexHandler(this));
		addHandler(new SqlServerDropIndexHandler(this));
		addHandler(new SqlServerConstraintHandler(this));
		addHandler(new SqlServerDataMigrationHandler(this, connectionBus.getCore()));

		addHandler(new SqlServerSequenceUpdater(connectionBus, this));
	}
	
	@Override
	public void noCommands(List<SQLCommand> commands) {
		Connection connection = null;
		try {
			connection = getConnection();
			if (!ModelVersionTableInitializer.tableExists(connection)) {
				commands.add(ModelVersionTableInitializer.createTableCommand(new ModelVersionTableMeta(getDataTypeMapper())));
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
