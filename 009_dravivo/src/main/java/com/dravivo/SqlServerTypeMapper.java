package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusRuntimeException;

import java.sql.Types;

public class SqlServerTypeMapper extends DataTypeMapper
{

	public static final int VERSION_2005 = 9;
	public static final int VERSION_2008 = 10;
	/**
	 * SQL Server's limit on identifier length.
	 */
	private static final int MAX_IDENTIFIER_LENGTH = 128;
	
	@Override
	public String getColumnType(Column column)
	{
		StringBuilder typeStr = new StringBuilder();
		if (column.getSqlType() == Types.NVARCHAR) {
			// Lengths 1 to 4000 give a sized type; for example, 200 gives "nvarchar(200)". Zero,
			// negative or above 4000, for example 5000, give "nvarchar(max)".
			if (column.getLength() > 0 && column.getLength() <= 4000) {
				typeStr.append(getTypeName(column.getSqlType()))
					.append('(').append(column.getLength()).append(')');
			} else {
				typeStr.append(getTypeName(Types.LONGNVARCHAR));
			}
		} else {
			typeStr.append(getTypeName(column.getSqlType()));
		}
		return typeStr.toString();
	}

	@Override
	public String getTypeName(int sqlDataType)
	{
		// Zero means the server version is unknown. Every type lookup then fails, not only the
		// version-dependent ones.
		if (getMajorVersion() == 0) {
			throw new ConnectionBusRuntimeException("The specific version of this database is not known, so it is not possible to choose the right column data type.");
		}
		String result;
		switch (sqlDataType) {
		case Types.INTEGER:
			result = "int";
			break;
		case Types.SMALLINT:
			result = "smallint";
			break;
		case Types.BIGINT:
			result = "bigint";
			break;
		case Types.DECIMAL:
			result = "decimal(17, 6)";
			break;
		case Types.REAL:
		case Types.FLOAT:
			result = "real";
			break;
		case Types.DOUBLE:
			result = "float(53)";
			break;
		case Types.BIT:
		case Types.BOOLEAN:
			result = "bit";
			break;
		case Types.NVARCHAR:
		case Types.VARCHAR:
			result = "nvarchar";
			break;
		case Types.LONGNVARCHAR:
		case Types.LONGVARCHAR:
			result = "nvarchar(max)";
			break;
		case Types.BINARY:
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
			result = "varbinary(max)";
			break;
		case Types.TIMESTAMP:
			// Servers before version 10 lack datetime2. Newer ones get millisecond precision.
			if (getMajorVersion() < VERSION_2008) {
				result = "datetime";
			} else {
				result = "datetime2(3)";
			}
			break;
		default:
			throw new ConnectionBusRuntimeException("SQL type '" + sqlDataType + "' isn't valid.");
		}
		return result;
	}

	@Override
	public int getMaxIdentifierLength()
	{
		return MAX_IDENTIFIER_LENGTH;
	}

	@Override
	public SqlErrorInfo getCommunicationError()
	{
		return new SqlErrorInfo(0, "08S01");
	}

	@Override
	public SqlErrorInfo getConnectionFailureError()
	{
		return getCommunicationError();
	}

	@Override
	public SqlErrorInfo getDatabaseNotFoundError()
	{
		// getSetupCommands uses this to recognise a database that does not exist yet.
		return new SqlErrorInfo(4060, "S0001");
	}

	@Override
	public int getMinimumVersion()
	{
		return VERSION_2005;
	}

	@Override
	public int getIdentityColumnVersion()
	{
		return 0;
	}

}
