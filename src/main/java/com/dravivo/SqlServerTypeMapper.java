/*
 * Maps JDBC type codes to SQL Server column types and describes the server's identifier limit and
 * the errors it reports. Type names depend on getMajorVersion, which must be non-zero before any
 * type is asked for. getColumnType builds on getTypeName. The error methods build SqlError pairs
 * of error code and SQL state, which matchError and helpMessage compare against.
 */
package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusRuntimeException;

import java.sql.Types;

public class SqlServerTypeMapper extends DataStoreMetadata
{

	public static final int VERSION_2005 = 9;
	public static final int VERSION_2008 = 10;
	private static final int MAX_IDENTIFIER_LENGTH = 128;
	
	@Override
	public String getColumnType(Column column)
	{
		StringBuilder typeStr = new StringBuilder();
		if (column.getSqlType() == Types.NVARCHAR) {
			// A length from 1 to 4000 is kept, so 200 gives "nvarchar(200)". Zero, a negative
			// length or one above 4000, such as 5000, falls back to "nvarchar(max)".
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
		// A major version of 0 means the version is unknown, so no type is chosen.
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
		case Types.BLOB:
			result = "varbinary(max)";
			break;
		case Types.TIMESTAMP:
			// Major versions below 10 get datetime, and 10 and above get datetime2(3), which keeps
			// three fractional digits of seconds.
			if (getMajorVersion() < VERSION_2008) {
				result = "datetime";
			} else {
				result = "datetime2(3)";
			}
			break;
		// Any other type code, such as Types.DATE or Types.CLOB, is rejected.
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

	public SqlError getCommunicationError()
	{
		// Connection failures and retryable errors return this same pair: error code 0 with SQL
		// state 08S01.
		return new SqlError(0, "08S01");
	}

	public SqlError getConnectionFailureError()
	{
		return getCommunicationError();
	}

	public SqlError getDatabaseNotFoundError()
	{
		return new SqlError(4060, "S0001");
	}

	/**
	 * A login the server refuses: the same SQL state as a missing database, another error code.
	 */
	public SqlError getLoginFailedError()
	{
		return new SqlError(18456, "S0001");
	}

	@Override
	public SqlError getFatalError()
	{
		return getDatabaseNotFoundError();
	}

	/**
	 * The server cannot be reached: connecting is tried again after a pause.
	 */
	@Override
	public SqlError retryableError()
	{
		return getConnectionFailureError();
	}

	@Override
	public SqlError matchError(int errorCode, String sqlState)
	{
		// Only these two errors are recognised, and both the code and the state must match; a null
		// sqlState never matches.
		for (SqlError error : new SqlError[] { getDatabaseNotFoundError(), getLoginFailedError() }) {
			if (error.errorCode == errorCode && error.sqlState.equals(sqlState)) {
				return error;
			}
		}
		return null;
	}

	@Override
	public String helpMessage(int errorCode, String sqlState)
	{
		// The choice is made by error code alone, without the SQL state; any other code gives
		// null.
		if (errorCode == getLoginFailedError().errorCode) {
			return "Check the database user name and password in the settings.";
		}
		if (errorCode == getDatabaseNotFoundError().errorCode) {
			return "The database does not exist, or the user may not open it.";
		}
		return null;
	}

	public int getMinimumVersion()
	{
		return VERSION_2005;
	}

	public int getIdentityColumnVersion()
	{
		return 0;
	}

}
