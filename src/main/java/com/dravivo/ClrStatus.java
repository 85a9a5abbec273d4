package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusRuntimeException;
import com.dravivo.core.conf.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Snapshot of the SQL Server CLR setup that date and time localization depends on. It is read once
 * and never refreshed, so a new instance is needed after the commands have run.
 */
public class ClrStatus
{
	private static final String CLR_ASSEMBLY_QUERY = "SELECT [clr_name] FROM sys.assemblies WHERE [name] = 'Dravivo.SqlServerExtensions'";
	private static final String CLR_ENABLED_COUNT_QUERY = "SELECT COUNT(configuration_id) FROM sys.configurations WHERE [name] = 'clr enabled' and [value] = 1";
	private static final String DATETIME_FUNCTION_QUERY = "SELECT CASE WHEN OBJECT_ID('[mx_toLocalDateTime]') IS NULL THEN 0 ELSE 1 END";

	private boolean clrAssemblyPresent;
	private boolean clrEnabled;
	private boolean dateTimeFunctionPresent;
	private String clrVersion;

	private ClrStatus()
	{
	}

	/**
	 * Initialize instance with a status read from the provided connection.
	 */
	public static ClrStatus fromConnection(Connection connection) throws SQLException
	{
		ClrStatus status = new ClrStatus();
		status.readClrState(connection);
		return status;
	}

	/**
	 * All three queries share one statement, and each result set is closed before the next query
	 * runs.
	 */
	private void readClrState(Connection connection) throws SQLException 
	{
		Statement stmnt = connection.createStatement();
		String clrName = null;
		ResultSet res = stmnt.executeQuery(CLR_ASSEMBLY_QUERY);
		if(res.next()) {
			clrAssemblyPresent = true;
			clrName = res.getString(1);
		}
		res.close();
		
		// Structure of clr_name value: <assembly name>, version=..., culture=..., publicKeyToken=..., processorArchitecture=...
		if(clrName != null) {
			String[] parts = clrName.split(",");
			for(String part : parts) {
				if(part.trim().startsWith("version")) {
					clrVersion = StringUtils.substringAfter(part, "version=").trim();
				}
			}
		}
		
		res = stmnt.executeQuery(CLR_ENABLED_COUNT_QUERY);
		// COUNT always returns a row; 1 means the option exists with value 1.
		clrEnabled = res.next() ? res.getInt(1) == 1 : false;
		res.close();
		
		res = stmnt.executeQuery(DATETIME_FUNCTION_QUERY);
		// The CASE query always returns exactly one row, so next() is not checked.
		res.next();
		dateTimeFunctionPresent = res.getInt(1) == 1;
		res.close();
		
		stmnt.close();
	}
	
	/**
	 * Tells whether CLR integration is enabled on the server.
	 */
	private static boolean isClrEnabled(Connection connection) throws SQLException
	{
		Statement stmnt = connection.createStatement();
		ResultSet res = stmnt.executeQuery(CLR_ENABLED_COUNT_QUERY);
		boolean result = res.next() ? res.getInt(1) == 1 : false;
		res.close();
		stmnt.close();

		return result;
	}
	
	/**
	 * Tell if all of the bits and pieces of the CLR setup are in place and if
	 * that is the case, if they are the right version.
	 * 
	 * @return True if all bits and pieces required for dates and times to work
	 *         are present and are of the appropriate version.
	 */
	public boolean isReady()
	{
		// This version literal must match the one in getRequiredCommands, or a ready state and the
		// returned commands disagree.
		return clrAssemblyPresent && clrEnabled && dateTimeFunctionPresent && "2.0.0.0".equals(clrVersion); 
	}
	
	/**
	 * Tell what SQL should be executed to make the bits and pieces required for
	 * CLR DateTime compatible. First the CLR is enabled, then the assembly (the
	 * DLL that handles the DateTime values) is added to SQL Server, then finally
	 * the SQL function that calls into the assembly code is added to SQL Server.
	 * 
	 * @return A list of SQL commands that needs to be executed, in the given order, 
	 * to make CLR-specific features available. The list may be empty but not <code>null</code>.
	 */
	public List<SqlCommandWrapper> getRequiredCommands(Configuration configuration)
	{
		List<SqlCommandWrapper> commands = new ArrayList<SqlCommandWrapper>();
		if(!clrEnabled) {
			commands.addAll(createEnableClrCommands());
		}
		
		if(!clrAssemblyPresent) {
			commands.add(createAssemblyCommand(configuration));
			commands.add(createDateTimeFunctionCommand());
		}
		else if(!"2.0.0.0".equals(clrVersion)) {
			if(dateTimeFunctionPresent)
				commands.add(createDropDateTimeFunctionCommand());
			commands.add(createDropAssemblyCommand());
			commands.add(createAssemblyCommand(configuration));
			commands.add(createDateTimeFunctionCommand());
		}
		else if(!dateTimeFunctionPresent) {
			commands.add(createDateTimeFunctionCommand());
		}
		
		return commands;
	}
	
	/**
	 * Unlike getRequiredCommands, this ignores any existing assembly and function and always emits
	 * both creates. Only CLR enablement is checked against the server.
	 */
	public static List<SqlCommandWrapper> getCommandsFor(Configuration configuration, Connection connection) throws SQLException
	{
		List<SqlCommandWrapper> commands = new ArrayList<SqlCommandWrapper>();
		if(!isClrEnabled(connection)) {
			commands.addAll(createEnableClrCommands());
		}
		commands.add(createAssemblyCommand(configuration));
		commands.add(createDateTimeFunctionCommand());
		return commands;
	}
	/**
	 * Opens the DLL below the runtime path when the command is built. A missing or unreadable file
	 * fails here, before any command runs.
	 */
	private static SqlCommandWrapper createAssemblyCommand(Configuration configuration)
	{
		File clrAssembly = new File(configuration.getRuntimePath(), "lib/Dravivo.SqlServerExtensions.dll");
		if(clrAssembly.exists()) {
			SqlCommandWrapper assemblyCommand = new SqlCommandWrapper("CREATE ASSEMBLY [Dravivo.SqlServerExtensions] FROM ? WITH PERMISSION_SET = SAFE;");
			assemblyCommand.setMustExecuteIsolated(true);
			try
			{
				assemblyCommand.addParameter(new FileInputStream(clrAssembly));
			}
			catch (FileNotFoundException e)
			{
				throw new ConnectionBusRuntimeException("Cannot open stream for Acme date and time localization library for SQL Server at: " 
						+ clrAssembly.getAbsolutePath(), e);
			}
			return assemblyCommand;
		}
		else {
			throw new ConnectionBusRuntimeException("Cannot find Acme date and time localization library for SQL Server at: " 
					+ clrAssembly.getAbsolutePath());
		}
	}

	private static SqlCommandWrapper createDropAssemblyCommand()
	{
		SqlCommandWrapper command = new SqlCommandWrapper("DROP ASSEMBLY [Dravivo.SqlServerExtensions];");
		command.setMustExecuteIsolated(true);
		return command;
	}

	private static List<SqlCommandWrapper> createEnableClrCommands() {
		List<SqlCommandWrapper> commands = new ArrayList<SqlCommandWrapper>();
		// sp_configure only stages the value and the following RECONFIGURE makes it active, so the
		// two must stay in this order.
		SqlCommandWrapper enableClr = new SqlCommandWrapper("sp_configure 'clr enabled', 1");
		enableClr.setUseSuperConnection(true);
		enableClr.setMustExecuteIsolated(true);
		commands.add(enableClr);
		
		SqlCommandWrapper reconfigure = new SqlCommandWrapper("RECONFIGURE");
		reconfigure.setUseSuperConnection(true);
		reconfigure.setMustExecuteIsolated(true);
		commands.add(reconfigure);
		
		return commands;
	}

	private static SqlCommandWrapper createDateTimeFunctionCommand()
	{
		String dataTypeSql = "datetime";
		String functionName = "mx_toLocalDateTime";
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE FUNCTION [dbo].[").append(functionName).append("] ");
		sb.append("(@utcDateTime ").append(dataTypeSql).append(", @dstTimeZone nvarchar(50)) ");
		sb.append("RETURNS ").append(dataTypeSql);
		sb.append(" AS EXTERNAL NAME [Dravivo.SqlServerExtensions].[Dravivo.SqlServerExtensions.DateTimeLocalizer].[ConvertToLocalDateTime];");
		SqlCommandWrapper command = new SqlCommandWrapper(sb.toString());
		command.setMustExecuteIsolated(true);
		return command;
	}

	private static SqlCommandWrapper createDropDateTimeFunctionCommand()
	{
		SqlCommandWrapper command = new SqlCommandWrapper("DROP FUNCTION [dbo].[mx_toLocalDateTime];");
		command.setMustExecuteIsolated(true);
		return command;
	}
}
