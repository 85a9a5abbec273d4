package com.dravivo;

/**
 * An error a database reports, by its vendor error code and its SQL state.
 */
public class SqlError
{
	public final int errorCode;
	public final String sqlState;

	public SqlError(int errorCode, String sqlState)
	{
		this.errorCode = errorCode;
		this.sqlState = sqlState;
	}

	@Override
	public String toString()
	{
		return "SQL state " + sqlState + ", error code " + errorCode;
	}
}
