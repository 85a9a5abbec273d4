/*
 * Runs select, insert, update and delete work against one JDBC database, turning query objects
 * into SQL through a generator from the database provider and moving values between result sets
 * and data tables. Reads go from retrieve through executeRetrieve and execRetrieveQuery to
 * readRows, and an inner pager fetches later pages on demand into the same table; stores send each
 * table by its store type down a build, cache and execute path. Each running statement is
 * registered in a shared map of active queries, so it can be timed for slow-query logging and
 * cancelled at shutdown. Connections come from a context transaction, a store request or the pool,
 * and go back through releaseStatement or releaseConnection, which are also the callbacks streams
 * use after a read. init must run before anything is released outside a transaction, since it
 * starts the releasers.
 */
package com.dravivo;

import com.google.common.collect.Lists;
import com.dravivo.connectionbus.ConnectionBusRuntimeException;
import com.dravivo.connectionbus.connections.jdbc.rendering.InvalidQueryException;
import com.dravivo.connectionbus.retrieve.query.oql.AggregateExpr;
import com.dravivo.connectionbus.retrieve.query.oql.DeleteQuery;
import com.dravivo.connectionbus.retrieve.query.oql.FromClause;
import com.dravivo.connectionbus.retrieve.query.oql.FromLocation;
import com.dravivo.connectionbus.retrieve.query.oql.InsertQuery;
import com.dravivo.connectionbus.retrieve.query.oql.InsertTerms;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumn;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumns;
import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.connectionbus.retrieve.query.oql.SelectorLocation;
import com.dravivo.connectionbus.retrieve.query.oql.SubQuery;
import com.dravivo.connectionbus.retrieve.query.oql.UpdateQuery;
import com.dravivo.connectionbus.retrieve.query.oql.UpdateTerm;
import com.dravivo.connectionbus.retrieve.query.oql.UpdateTerms;
import com.dravivo.connectionbus.retrieve.query.oql.ValueInt;
import com.dravivo.connectionbus.retrieve.query.oql.ValueUnknown;
import com.dravivo.connectionbus.retrieve.query.oql.WhereClause;
import com.dravivo.connectionbus.retrieve.query.oql.WhereClause.WhereClauseOperatorType;
import com.dravivo.connectionbus.retrieve.query.oql.WhereTerm;
import com.dravivo.connectionbus.retrieve.query.oql.WhereTerm.WhereTermOperatorType;
import com.dravivo.core.actionmanagement.CoreAction;
import com.dravivo.core.component.ICore;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.core.util.ProfileUtil;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.DravivoException;
import com.dravivo.systemwideinterfaces.connectionbus.ConnectionBusException;
import com.dravivo.systemwideinterfaces.connectionbus.DBMSType;
import com.dravivo.systemwideinterfaces.connectionbus.JDBCDataStoreConfiguration;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataRow;
import com.dravivo.systemwideinterfaces.connectionbus.requests.StoreType;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IStoreRequest;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.UserException;
import com.dravivo.systemwideinterfaces.core.UserException.ExceptionCategory;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObjectAccess;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive.PrimitiveType;
import com.dravivo.util.timezone.TimeZoneUtil;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.SystemUtils;

/**
 * Implements the releaser callbacks so that a ManagedInputStream created by readRows can hand its
 * statement and connection back through releaseStatement once the stream is done.
 */
public class JdbcDataStore implements ManagedInputStream.ResourceReleaser
{
	private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	private final DatabaseProvider dataStore;
	/**
	 * Set by init from the configuration; null until then.
	 */
	private DBMSType dbmsType;
	private final DataStoreMetadata versionInfo;
	/**
	 * Filled lazily by getQueryBuilder and reused afterwards.
	 */
	private SqlGenerator queryBuilder;
	private final ConnectionProvider connectionProvider;
	/**
	 * These four describe the connected database and driver; they stay null or zero until
	 * checkConnection has run, and describeConnection falls back to the configured driver name
	 * while driverName is null.
	 */
	private String productName;
	private int majorVersion;
	private int minorVersion;
	private String driverName;
	/**
	 * Both releasers are created and started by init and stopped by cancelActiveQueries; release
	 * outside a transaction needs them to exist.
	 */
	private StatementReleaser statementReleaser;
	private ConnectionReleaser connectionReleaser;

	/**
	 * Statements currently executing, keyed by a sequence id; the synchronized wrapper lets
	 * register, unregister and the copy made by cancelActiveQueries run concurrently.
	 */
	private final Map<Long, ActiveQuery> activeQueries = Collections.synchronizedMap(new HashMap<Long, ActiveQuery>());
	/**
	 * getAndIncrement hands out ids starting at 0, one per registered statement, so keys in
	 * activeQueries do not collide.
	 */
	private final AtomicLong queryIdSequence = new AtomicLong();

	/**
	 * One shared marker placed in generated insert, update and delete queries wherever a value is
	 * bound; the actual values are bound later by position.
	 */
	private final ValueUnknown placeholderValue = ValueUnknown.getInstance();
	private final ILogNode logger;
	private final ILogNode updateLogger;
	private final ILogNode retrieveLogger;
	private final ILogNode queryLogger;
	/**
	 * Template only: newUtcCalendar hands out clones, so JDBC calls never share or change this
	 * instance.
	 */
	private final Calendar utcCalendar = TimeZoneUtil.getNewUTCCalendar();

	/**
	 * Holds generated insert and delete SQL so each is rendered once per cache key; update SQL is
	 * rendered on every call.
	 */
	private final ConnectionBusCache sqlCache;
	
	private final LocalComponent component;
	private final ICore core;

	/**
	 * Only wires collaborators and loggers; the DBMS type and releasers are set later by init, and
	 * the database version fields by checkConnection.
	 */
	public JdbcDataStore(
		LocalComponent component, 
		ConnectionProvider connectionProvider,
		ConnectionBusCache cache,
		DataStoreMetadata versionInfo)
	{
		this.component = component;
		this.core = component.core();
		
		logger = core.getLogger("ConnectionBus");
		updateLogger = core.getLogger("ConnectionBus_Update");
		retrieveLogger = core.getLogger("ConnectionBus_Retrieve");
		queryLogger = core.getLogger("ConnectionBus_Queries");

		sqlCache = cache;
		this.connectionProvider = connectionProvider;
		this.dataStore = connectionProvider.getDataStore();
		this.versionInfo = versionInfo;
	}
	
	public LocalComponent getComponent()
	{
		return component;
	}
	
	public String getComponentIdentifier()
	{
		return dataStore.getConfiguration().getIdentifier();
	}
		
	/**
	 * Only a SelectQueryArray is accepted; any other request type, null included, ends in a
	 * ConnectionBusRuntimeException.
	 */
	public DataSetImpl retrieve(IContext context, RequestDataImpl requestData) throws ConnectionBusException
	{
		if (requestData instanceof SelectQueryArray)
			return retrieveData(context, (SelectQueryArray)requestData);
		throw new ConnectionBusRuntimeException("No valid JDBC data store request data type ('" + requestData + "'.");
	}

	/**
	 * Opens a connection from the transaction or the pool and fills a fresh data set. The finally
	 * block returns the connection unless the data set became read-only, which executeRetrieve
	 * sets when a table streams binary data; that connection then stays with the stream. Any
	 * exception, checked or unchecked, leaves as a ConnectionBusException built by wrapException.
	 */
	private DataSetImpl retrieveData(IContext context, SelectQueryArray queryArray) throws ConnectionBusException
	{
		DataSetImpl dataSet = null;
		Connection connection = null;
		try
		{
			connection = openConnection(context);
			dataSet = new DataSetImpl();
			// A retry inside executeRetrieve can replace the connection, so the variable is
			// reassigned before the finally block releases it.
			connection = executeRetrieve(context, connection, queryArray, dataSet);
		}
		catch (Exception e)
		{
			throw wrapException("Exception occurred while retrieving data.", e);
		}
		finally
		{
			if (dataSet == null || !dataSet.isReadOnly())
				releaseConnection(context, connection);
		}

		return dataSet;
	}

	/**
	 * Runs each select in turn and appends one table per query to dataSet. A query whose limit
	 * exceeds a positive fetch size, or that has no limit, is cut to the fetch size and given a
	 * QueryPager for the rest. Connection-class errors trigger a reconnect and retry, and timeouts
	 * become a UserException. The returned connection is the one in use at the end, which may
	 * differ from the one passed in.
	 */
	private Connection executeRetrieve(IContext context, Connection connection, SelectQueryArray queryArray,
			DataSetImpl dataSet)
			throws InvalidQueryException, SQLException, DravivoException
	{
		SelectQuery[] queries = queryArray.getQueries();
		int fetchSize = queryArray.getFetchSize();
		SqlGenerator queryBuilder = getQueryBuilder();
		Connection original = connection;
		try
		{
		for (SelectQuery query : queries)
		{
			QueryPager pager = null;
			if (fetchSize > 0)
			{
				long limit = query.getLimit();
				// Paging is set up only when the caller's limit exceeds the fetch size or there is
				// no limit (0 or less). Example: fetch size 100, offset 0, limit 250 runs the
				// first query with limit 100, and the pager starts at offset 100 and stops at row
				// 250.
				if (limit > fetchSize || limit <= 0)
				{
					// A starting offset shifts the pager window too: offset 50, limit 250, fetch
					// size 100 gives a pager starting at 150 and ending at row 300.
					long offset = query.getOffset();
					// set up pager
					pager = new QueryPager(context, query, offset + fetchSize, limit > 0 ? offset + limit : limit);
					// set paging parameters
					query.setLimit(fetchSize);
				}
			}
			
			// The SQL is rendered after the limit was cut, so the first page reads at most
			// fetchSize rows.
			UpdateResult sql = queryBuilder.toSql(context, query);
			if (retrieveLogger.isTraceEnabled())
				retrieveLogger.trace("SQL: " + sql);
			
			Future<?> profileBlock = ProfileUtil.logEnterDatabase(context, sql.toString());

			// Unions without their own columns take the first branch's columns; if none are found
			// the query is rejected before the database is touched.
			final SelectColumns selectColumns = resolveSelectColumns(query);
			if (selectColumns == null)
				throw new ConnectionBusRuntimeException("Query has no select columns.");
			
			// retry up to 3 times in case of connection errors
			// which may leave the connection in a corrupted state.
			int retryCount = 3;
			// Counting down from 3, the first and second connection failures reconnect and retry
			// after a 10 second pause, and the third rethrows, so a query runs at most three
			// times.
			while (retryCount > 0)
			{
				try
				{
					DataTable dataTable = execRetrieveQuery(context, connection, query, selectColumns, sql, null);
					// If rows returned equals the fetchCount, set up the pager to get the rest of the data from the database lazily on demand 
					if (pager != null && dataTable.getRowCount() == fetchSize)
					{
						// The pager appends later pages into this same table, so it must hold the
						// table before any page is requested; a first page shorter than the fetch
						// size gets no pager.
						pager.result = dataTable;
						dataTable.setPager(pager);
						// Set the fetch size on the dataTable
						dataTable.setFetchSize(fetchSize);
					}
					dataSet.addTables(new DataTable[] {dataTable});
					// A streaming table keeps its statement and connection open, and marking the
					// data set read-only tells retrieveData not to release the connection.
					if (dataTable != null && dataTable.isStreaming())
						dataSet.setReadOnly(true);
					retryCount = 0;
					break;
				}
				catch (SQLException e)
				{
					// With no SQL state the error cannot be classified, so it is rethrown without
					// retrying.
					String sqlState = e.getSQLState();
					if (sqlState == null)
					{
						retrieveLogger.error("JDBCDataStore::execRetrieveQuery caught SQLException without error number; broken JDBC driver? Message: " +
								e.getMessage(), e);
						throw e;
					}
					// States of class 08, and class 57 states other than 57014, count as a broken
					// connection and are retried; 57014 is handled below as a timeout.
					if (sqlState.startsWith("08")
							|| (sqlState.startsWith("57") && !sqlState.equals("57014")))
					{
						if (--retryCount == 0)
							throw e;
						retrieveLogger.error("JDBCDataStore::execRetrieveQuery failed with SQLState: " + sqlState +
								", error code: " + e.getErrorCode() +
								", message: " + e.getMessage(), e);

						// It's possible that the connection object has been corrupted.
						// Make sure to close it to clean up resources and allow the
						// JDBC driver to reset the connection and connection pooling mechanism.
						retrieveLogger.info("Trying to clean up and reset connection pooling mechanism...");
						if (connection != null)
						{
							// closeCorruptConnection throws inside a transaction; catching
							// Throwable keeps that from ending the retry, and the reconnect below
							// still runs.
							try { closeCorruptConnection(context, connection); }
							catch (Throwable t)
							{ retrieveLogger.warn("Error on closing corrupt JDBC connection."); }
						}							
						// reconnect asks the provider to discard its connections and then borrows
						// a fresh one; from here on the caller sees this connection through the
						// return value.
						connection = reconnect();
						// An interrupt during the pause is logged and the retry goes ahead.
						try { Thread.sleep(10000); }
						catch (InterruptedException exp)
						{
							retrieveLogger.error("InterruptedException while sleeping in JDBCDataStore::execRetrieveQuery:" + exp.getMessage());
						}
						continue;	// continue retry
					}
					else if (sqlState.equals("57014") || sqlState.equals("HY008"))	// query timed out
					{
						// States 57014 and HY008 are reported with the configured timeout, query
						// text, action stack and user name, then raised as a user-facing timeout
						// without any retry.
						retrieveLogger.warn("Query timeout. Query execution took more time than " + query.getExecutionTimeout() + " seconds."
								+ SystemUtils.LINE_SEPARATOR + "Query: " + query.toString()
								+ SystemUtils.LINE_SEPARATOR + "Action stack metainfo: " + this.getActionStackInfo(context)
								+ SystemUtils.LINE_SEPARATOR + "User: " + (context.getSession().getUser() != null ? context.getSession().getUser().getName() : "undefined or system session"), e
						);
						throw new UserException(UserException.ExceptionCategory.Custom, "Timeout. The data took too long to load.", e);
					}
					else
						throw e;
				}
				finally
				{
					ProfileUtil.logExitDatabase(context, profileBlock);
				}
			}
		} // for each query
		}
		catch (Exception e)
		{
			// The caller only knows the original connection, so a replacement is released here.
			if (connection != original)
				releaseConnection(context, connection);
			throw e;
		}
		// A retry may have replaced the connection; the caller releases the one in use.
		return connection;
	}

	/**
	 * Executes one select and reads its rows. Without parameters a plain Statement runs the SQL
	 * text; otherwise a PreparedStatement binds each parameter at 1-based position i + 1,
	 * timestamps against UTC. With dataTable null a new table is built and returned; with a table
	 * passed in, as the pager does, rows are appended to it and null is returned. The statement
	 * stays open when the table streams.
	 */
	private DataTable execRetrieveQuery(IContext context, Connection connection, SelectQuery baseQuery, SelectColumns selectColumns,
			UpdateResult sql, DataTable dataTable) throws SQLException, DravivoException
	{
		List<ValueUnknown> queryParameters = sql.getParameters();
		Statement statement = null;
		ActiveQuery activeQuery = null;
		ResultSet results;
		// Counted once per execution, so retries and pager pages each add one.
		QueryCounters.selectCount.getAndIncrement();

		try
		{

			if (queryParameters == null || queryParameters.size() == 0)
			{
				statement = connection.createStatement();
				activeQuery = registerQuery(statement, sql.toString(), baseQuery.getExecutionTimeout());
				results = statement.executeQuery(sql.toString());
			}
			else
			{
				PreparedStatement preparedStatement = connection.prepareStatement(sql.toString());
				statement = preparedStatement;
				Object value = null;
				int parameterCount = queryParameters.size();
				for (int i = 0; i != parameterCount; ++i)
				{
					value = queryParameters.get(i).getParameterValue();
					if (retrieveLogger.isTraceEnabled())
						retrieveLogger.trace(String.format("Adding select query param: %d: '%s'", i + 1,
								formatValue(value)));
					// Timestamps are bound against UTC, matching readRows, which reads DateTime
					// columns with a UTC calendar, so a value written and read back keeps the same
					// instant.
					if (value instanceof Timestamp)
						preparedStatement.setTimestamp(i + 1, (Timestamp)value, newUtcCalendar());
					else
						preparedStatement.setObject(i + 1, value);
				}
				
				activeQuery = registerParameterizedQuery(preparedStatement, sql.toString(), baseQuery.getExecutionTimeout(), queryParameters);
				results = preparedStatement.executeQuery();
			}
		}
		catch (SQLException e)
		{
			// On failure the statement is closed here because no caller receives it; a close error
			// is attached as suppressed so the original exception is the one thrown.
			try { if (statement != null) statement.close(); }
			catch (SQLException ce) { e.addSuppressed(ce); }
			throw e;
		}
		finally
		{
			// Unregistering right after execution means the slow-query duration covers running the
			// statement, not reading its rows.
			unregisterQuery(context, activeQuery);
		}
		// A non-null table means a pager call. Rows are appended to the existing table, and the
		// statement is closed here unless the table streams.
		if (dataTable != null)
		{
			readRows(context, connection, results, statement, selectColumns, dataTable);
			// Release connection at caller site; streaming releases statement at stream close
			if (!dataTable.isStreaming())
				statement.close();
			return null;
		}
		else
		{
			dataTable = buildResultTable(baseQuery.getName(), selectColumns);
			readRows(context, connection, results, statement, selectColumns, dataTable);
			// Streaming releases statement at stream close
			if (!dataTable.isStreaming())
				statement.close();
			return dataTable;
		}
	}

	/**
	 * Copies each result row into a new DataRow by column index, choosing the getter from the
	 * column's primitive type and handing columns without a type to the store metadata's
	 * readValue. Reading stops right after a row that yields a non-null binary stream, since under
	 * JDBC such a stream is only readable while the result set stays on that row.
	 */
	private void readRows(
			IContext context,
			Connection connection,
			ResultSet results,
			Statement statement,
			SelectColumns selectColumns,
			DataTable dataTable) throws SQLException
	{
		// Types are resolved once per result set rather than once per row.
		PrimitiveType[] primitiveTypes = getPrimitiveTypes(selectColumns);
		int columnCount = selectColumns.size();
		// One UTC calendar serves every DateTime read in this result set.
		Calendar timeZoneUTC = newUtcCalendar();
		boolean finishedReading = false;
		while (results.next())
		{
			DataRow dataRow = dataTable.newRow();
			List<IMetaObjectAccess> securityColumns = null;
			
			for (int i = 0; i < columnCount; ++i)
			{
				// Security case columns come back as booleans. Each true value adds that column's
				// access rule to the row's access list, and no value is stored for it.
				if (selectColumns.get(i) instanceof SecurityCaseBuilder)
				{
					if (securityColumns == null)
						securityColumns = new ArrayList<IMetaObjectAccess>();
					if (results.getBoolean(i + 1))
						securityColumns.add(((SecurityCaseBuilder)selectColumns.get(i)).getAccess());
					continue;
				}
					
				PrimitiveType type = primitiveTypes[i];
				Object value;
				if (type != null)
				{
					switch (type)
					{
						case AutoNumber: 
						case Long: 
							value = results.getLong(i + 1); 
							break;
						case Currency: 
						case Float: 
							value = results.getDouble(i + 1); 
							break;
						case DateTime: 
							// Reading with the UTC calendar and copying the millisecond value
							// gives a Date holding the same instant the timestamp was stored with.
							Timestamp ts = results.getTimestamp(i + 1, timeZoneUTC);
							value = (ts != null) ? new Date(ts.getTime()) : null;
							break;
						case Boolean: 
							value = results.getBoolean(i + 1); 
							break;
						case Integer: 
							// Example: an Integer column holding NULL gives 0 from getInt, wasNull
							// is then true, and the row stores null instead of 0.
							value = results.getInt(i + 1); 
							break;
						case String: 
						case HashString: 
						case Enum: 
							value = results.getString(i + 1); 
							break;
						case Binary:
							InputStream stream = results.getBinaryStream(i + 1);
							// A NULL value has no stream to hand back the statement and connection.
							value = stream == null ? null : new ManagedInputStream(context, stream, this, connection, statement);
							if (stream != null)
							{
								// Marking the table as streaming keeps execRetrieveQuery from
								// closing the statement and makes executeRetrieve mark the data
								// set read-only; finishedReading ends the loop after this row.
								dataTable.setStreaming(true);
								finishedReading = true;
							}
							break;
						default: 
							value = null;
					}
					// Catch situations like 'new Long(...)' == null (AUTO_NUMBER)
					if (results.wasNull())
						value = null;
				}
				else
					value = versionInfo.readValue(results, i + 1);
				
				dataRow.setValue(i, value);
			}
			// A row without security columns gets a null access list, not an empty one.
			dataRow.setMetaObjectAccessList(securityColumns);
			dataTable.addRow(dataRow);
			if (finishedReading)
				break;
		}
	}

	/**
	 * Builds an array parallel to the select columns so readRows can look up each type by
	 * position; a null entry sends that column to the metadata reader.
	 */
	private PrimitiveType[] getPrimitiveTypes(SelectColumns columns)
	{
		final int size = columns.size();

		SelectColumn column;
		PrimitiveType[] types = new PrimitiveType[size];
		for (int i = 0; i != size; ++i)
		{
			column = columns.get(i);
			types[i] = column.getPrimitiveType();
		}
		return types;
	}

	/**
	 * Returns the query's own columns, or for a union without them the first sub-query's columns;
	 * null when neither exists, which executeRetrieve rejects. QueryPager uses it as well.
	 */
	SelectColumns resolveSelectColumns(SelectQuery query)
	{
		SelectColumns selectColumns = query.getSelectColumns();
		if (selectColumns == null)
		{
			if (query.isUnion())
			{
				List<SelectQuery> subQueries = query.getSelectQueries();
				if (subQueries != null && subQueries.size() > 0)
					// Use columns of first sub query
					selectColumns = subQueries.get(0).getSelectColumns();
			}
		}
		return selectColumns;
	}

	/**
	 * Adds one schema column per select column except security case columns, whose values readRows
	 * turns into row access rules instead. The table gets READ store type and is left writable;
	 * executeRetrieve marks the data set read-only only when a table streams.
	 */
	private DataTable buildResultTable(String name, SelectColumns selectColumns) throws ConnectionBusException
	{
		DataTableSchema dataTableSchema = new DataTableSchema(name);
		int count = selectColumns.size();
		for (int i = 0; i != count; ++i)
		{
			SelectColumn column = selectColumns.get(i);
			// Select column info contains info about security cases
			if (column instanceof SecurityCaseBuilder)
				continue;
			addSchemaColumn(dataTableSchema, column);
		}
		DataTable dataTable = new DataTable(dataTableSchema, StoreType.READ);
		dataTable.setReadOnly(false);
		return dataTable;
	}

	/**
	 * The name comes from the column alias of the located column when the select column is itself
	 * an AliasedSelectorLocation, and from the select column's alias otherwise. With metadata,
	 * primary key, read-only, foreign key and primitive information go into the schema; without it
	 * the column is only a name.
	 */
	private DataColumnSchema addSchemaColumn(DataTableSchema dataTableSchema, SelectColumn column) throws ConnectionBusException
	{
		AliasedSelectorLocation columnMetadata = getColumnMetadata(column);
		String columnName;
		if (column instanceof AliasedSelectorLocation)
			columnName = columnMetadata.getColumnAlias();
		else
			columnName = column.getAlias();
		DataColumnSchema columnSchema;
		if (columnMetadata == null)
			columnSchema = dataTableSchema.addColumn(columnName);
		else
		{
			columnSchema = dataTableSchema.addColumn(columnName, 
					columnMetadata.isPrimaryKey(), 
					columnMetadata.isReadOnly()
			);
			columnSchema.setForeignKey(columnMetadata.isForeignKey());
			columnSchema.setMetaPrimitive(columnMetadata.getMetaPrimitive());
		}
		columnSchema.setSelectColumnInfos(column.getSecurityColumnNames());
		return columnSchema;
	}

	/**
	 * Finds the located column behind a select column so its schema facts can be kept. MIN and MAX
	 * keep them because their result is a value of that column; other aggregate functions, and
	 * expressions not over a located column, return null.
	 */
	private AliasedSelectorLocation getColumnMetadata(SelectColumn column) throws ConnectionBusException
	{
		// Obtain column metadata (this info is lost for aggregate functions and subqueries)
		if (column instanceof AliasedSelectorLocation)
			return (AliasedSelectorLocation)column;
		if (column instanceof AggregateExpr)
		{
			AggregateExpr aggrExpr = (AggregateExpr)column;
			if (aggrExpr.getExpr() instanceof AliasedSelectorLocation)
				switch (aggrExpr.getAggregateFunction())
				{
					case MIN:
					case MAX:
						return (AliasedSelectorLocation)aggrExpr.getExpr();
					default:
						break;
				}
		}
		else if (column instanceof SubQuery)
		{
			// A sub-query uses its first select column, resolved recursively. The metadata is
			// cloned before any change, so the inner query's column is left as it was, and a
			// primary key becomes a read-only non-key column in the outer result.
			SubQuery subQuery = (SubQuery)column;
			if (subQuery.getQuery() != null && subQuery.getQuery().getSelectColumns() != null && subQuery.getQuery().getSelectColumns().size() > 0)
			{
				AliasedSelectorLocation alias = getColumnMetadata(subQuery.getQuery().getSelectColumns().get(0));
				if (alias != null)
				{
					alias = alias.clone();
					if (alias.isPrimaryKey())
					{
						alias.setPrimaryKey(false);
						alias.setReadOnly(true);
					}
				}
				return alias;
			}
		}
		return null;
	}

	/**
	 * Handles the tables in data-set order, each by its own store type; a READ table throws, and
	 * this method does not undo tables already stored before it.
	 */
	public void store(IContext context, IStoreRequest storeRequest, DataSetImpl dataSet) throws ConnectionBusException
	{
		for (DataTable dataTable : dataSet.getTables())
		{
			switch (dataTable.getStoreType())
			{
				case CREATE: 
					insertTable(context, storeRequest, dataTable); 
					break;
				case UPDATE: 
					updateTable(context, storeRequest, dataTable); 
					break;
				case DELETE: 
					deleteRows(context, storeRequest, dataTable); 
					break;
				case READ: 
					throw new ConnectionBusRuntimeException("READ store type not allowed here.");
			}
		}
	}

	/**
	 * Insert SQL is cached under the table name, '&' and the first column name, for example
	 * 'Order&id', so it is rendered once per key. A failure with a state starting 08 discards the
	 * provider's connections and runs the insert once more; any other failure, or a second one, is
	 * wrapped.
	 */
	private void insertTable(IContext context, IStoreRequest storeRequest, DataTable dataTable) throws ConnectionBusException
	{
		DataTableSchema dataTableSchema = dataTable.getSchema();
		SqlGenerator queryBuilder = getQueryBuilder();

		String cacheKey = dataTableSchema.getName();
		if (dataTableSchema.getColumnCount() > 0)
		{
			DataColumnSchema column = dataTableSchema.getColumn(0);
			String name = column.getName();
			cacheKey = cacheKey + '&' + name;
		}

		String insertQuery = sqlCache.getCachedSql(cacheKey);
		if (insertQuery == null)
		{
			InsertQuery query = buildInsertQuery(dataTableSchema);
			UpdateResult updateResult = queryBuilder.toSql(context, query);
			insertQuery = updateResult.toString();
			sqlCache.cacheSql(cacheKey, insertQuery);
		}

		Future<?> profileBlock = ProfileUtil.logEnterDatabase(context, insertQuery);

		try
		{
			executeInsert(context, storeRequest, dataTableSchema, dataTable, insertQuery);
		}
		catch (SQLException e)
		{
			if (e.getSQLState() != null && e.getSQLState().startsWith("08"))
			{
				discardConnections();
				try
				{
					executeInsert(context, storeRequest, dataTableSchema, dataTable, insertQuery);
				}
				catch (SQLException e2)
				{
					throw wrapException("Exception occurred while inserting data.", e2);
				}
			}
			else
				throw wrapException("Exception occurred while inserting data.", e);
		}
		finally
		{
			ProfileUtil.logExitDatabase(context, profileBlock);
		}
	}

	/**
	 * Inserts each row of the table with one prepared statement: a single row through
	 * executeUpdate, otherwise all rows as one batch. When several rows meet an auto-commit
	 * connection, auto-commit is switched off so the batch commits or rolls back as a whole, then
	 * switched back on. The insert counter rises by one per call, not per row.
	 */
	private void executeInsert(IContext context, IStoreRequest storeRequest, DataTableSchema dataTableSchema,
			DataTable dataTable, String insertQuery) throws SQLException
	{
		if (updateLogger.isTraceEnabled())
			updateLogger.trace("SQL: " + insertQuery);
		
		Connection connection = null;
		PreparedStatement statement = null;
		ActiveQuery activeQuery = null;
		// True only when this method switched auto-commit off, so commit and rollback happen only
		// then and a transaction held elsewhere is left to its holder.
		boolean commit = false;

		try
		{
			connection = getRequestConnection(context, storeRequest);
			int rowCount = dataTable.getRowCount();

			// Disable autocommit while inserting more than one row; committed below
			if (rowCount > 1 && connection.getAutoCommit())
			{
				commit = true;
				connection.setAutoCommit(false);
			}

			statement = connection.prepareStatement(insertQuery);
			activeQuery = registerQuery(statement, insertQuery, storeRequest.getQueryTimeout());

			int columnCount = dataTableSchema.getColumnCount();
			// Zero rows take the batch branch and execute an empty batch.
			if (rowCount == 1)
			{
				// No batch insert for one row
				setInsertParameters((IDataRow)dataTable.getRows().get(0), statement, dataTableSchema, columnCount);
				QueryCounters.insertCount.getAndIncrement();
				statement.executeUpdate(); // 1 insert
			}
			else
			{
				// > 1 row: batch insert
				for (IDataRow row : dataTable)
				{
					setInsertParameters(row, statement, dataTableSchema, columnCount);
					statement.addBatch();
				}
				QueryCounters.insertCount.getAndIncrement();
				statement.executeBatch(); // 1 insert query
			}

			if (commit)
			{
				connection.commit();
				connection.setAutoCommit(true);
			}
		}
		catch (SQLException e)
		{
			if (connection != null && commit)
				connection.rollback();
			throw e;
		}
		finally
		{
			// Resources are released before unregistering, so the logged duration includes the
			// release.
			releaseResources(context, storeRequest, connection, statement);
			unregisterQuery(context, activeQuery);
		}
	}
	
	/**
	 * Binds one row's values at positions 1 to columnCount in schema order, matching the terms
	 * built by buildInsertQuery. A BinaryStream passes its length, cast to int; other streams are
	 * bound without a length. A null in a Binary column is bound as a VARBINARY null so the driver
	 * gets a type, and any binding error becomes a runtime exception naming the 1-based position
	 * and table.column.
	 */
	private void setInsertParameters(IDataRow dataRow, PreparedStatement stmt,
			DataTableSchema dataTableSchema, int columnCount)
	{
		for (int i = 0; i < columnCount; ++i)
		{
			Object value = dataRow.getValue(null, i);
			try
			{
				if (value instanceof Timestamp)
					stmt.setTimestamp(i + 1, (Timestamp)value, newUtcCalendar());
				else if (value instanceof InputStream)
				{
					if (value instanceof BinaryStream)
					{
						BinaryStream streamValue = (BinaryStream)value;
						stmt.setBinaryStream(i + 1, streamValue, (int)streamValue.length());
					}
					else
						stmt.setBinaryStream(i + 1, (InputStream)value);
				}
				else
				{
					if (updateLogger.isTraceEnabled())
					{
						Class<?> cls = null;
						if (value != null)
							cls = value.getClass();
						updateLogger.trace(String.format("Trying to insert query param: %d: '%s' of type %s", i + 1,
								value, cls));
					}
					IMetaPrimitive metaPrimitive = dataTableSchema.getColumn(i).getMetaPrimitive();
					if (value == null && metaPrimitive != null
						&& PrimitiveType.Binary.equals(metaPrimitive.getType()))
						stmt.setNull(i + 1, Types.VARBINARY); 
					else
						stmt.setObject(i + 1, value);
				}
			}
			catch (Exception e)
			{
				String columnName = dataTableSchema.getColumn(i).getName();
				throw new ConnectionBusRuntimeException(String.format("Error on setting parameter value %d, %s.%s = '%s'", 
					i + 1, dataTableSchema.getName(), columnName, value), e);
			}
			if (updateLogger.isTraceEnabled())
				updateLogger.trace(String.format("Insert query param added: %d: '%s'", i + 1, formatValue(value)));
		}
	}

	/**
	 * Builds one placeholder term per schema column, so parameter order equals column order;
	 * unlike update and delete it targets the effective table name and the columns' display names.
	 */
	private InsertQuery buildInsertQuery(DataTableSchema dataTableSchema)
	{
		InsertQuery query = new InsertQuery();
		query.setLocation(dataTableSchema.getEffectiveName());
		InsertTerms terms = query.getInsertTerms();
		for (DataColumnSchema column : dataTableSchema.getColumnSchemas())
			terms.addTerm(new UpdateTerm(new SelectorLocation(column.getDisplayName()), placeholderValue));
		return query;
	}

	/**
	 * Update SQL is rendered on each call, unlike insert and delete, and otherwise follows the
	 * same single retry after a state starting 08.
	 */
	private void updateTable(IContext context, IStoreRequest storeRequest, DataTable dataTable) throws ConnectionBusException
	{
		DataTableSchema dataTableSchema = dataTable.getSchema();
		UpdateQuery query = buildUpdateQuery(dataTableSchema);
		
		UpdateResult updateResult = getQueryBuilder().toSql(context, query);
		String updateQuery = updateResult.toString();
		
		if (updateLogger.isTraceEnabled())
			updateLogger.trace("SQL: " + updateQuery);
		
		Future<?> profileBlock = ProfileUtil.logEnterDatabase(context, updateQuery);

		try
		{
			executeUpdate(context, storeRequest, dataTableSchema, dataTable, updateQuery);
		}
		catch (SQLException e)
		{
			if (e.getSQLState() != null && e.getSQLState().startsWith("08"))
			{
				discardConnections();
				try
				{
					executeUpdate(context, storeRequest, dataTableSchema, dataTable, updateQuery);
				}
				catch (SQLException e2)
				{
					throw wrapException("Exception occurred while updating data.", e2);
				}
			}
			else
				throw wrapException("Exception occurred while updating data.", e);
		}
		finally
		{
			ProfileUtil.logExitDatabase(context, profileBlock);
		}
	}

	/**
	 * Updates each row by id, one row directly or several as a batch. When the schema has a
	 * description, a row whose update count is 0 is checked with a select by id, and if the row no
	 * longer exists a ConnectionBusException carrying a UserException is thrown. Auto-commit is
	 * not changed here.
	 */
	private void executeUpdate(IContext context, IStoreRequest storeRequest, DataTableSchema dataTableSchema,
			DataTable dataTable, String updateQuery) throws SQLException, ConnectionBusException
	{
		int columnCount = dataTableSchema.getColumnCount();
		Connection connection = null;
		PreparedStatement statement = null;
		ActiveQuery activeQuery = null;
		
		try
		{
			connection = getRequestConnection(context, storeRequest);
			statement = connection.prepareStatement(updateQuery);
			activeQuery = registerQuery(statement, updateQuery, storeRequest.getQueryTimeout());
			QueryCounters.updateCount.getAndIncrement();
			int[] updatedRows = null;

			// For zero rows the batch branch runs with nothing added and updatedRows comes back
			// empty.
			if (dataTable.getRowCount() == 1)
			{
				// no batch update for one row
				setUpdateParameters((IDataRow)dataTable.getRows().get(0), statement, dataTableSchema, columnCount);
				int updateCount = statement.executeUpdate();
				updatedRows = new int[] {updateCount};
			}
			else
			{
				// > 1 row: batch update
				for (IDataRow row : dataTable)
				{
					setUpdateParameters(row, statement, dataTableSchema, columnCount);
					statement.addBatch();
				}
				updatedRows = statement.executeBatch();
			}
			// updatedRows[i] is paired with row i, as JDBC returns batch counts in the order rows
			// were added; any count other than 0 skips the check.
			if (dataTableSchema.getDescription() != null)
				for (int i = 0; i < updatedRows.length; i++)
				{
					int updateCount = updatedRows[i];
					if (updateCount == 0)
					{
						// The id is taken from column 0 as a Long and written into the check query
						// as an integer literal rather than a bound parameter.
						long id = (Long)dataTable.getRows().get(i).getValue(null, 0);

						DataColumnSchema column = dataTableSchema.getColumn(0);

						SelectorLocation idColumn = new SelectorLocation(column.getName());
						SelectQuery existQuery = new SelectQuery();

						SelectColumns existColumns = new SelectColumns(idColumn);
						existQuery.setSelectColumns(existColumns);
						FromClause existFrom = new FromClause(new FromLocation(dataTableSchema.getName()));
						existQuery.setFrom(existFrom);
						WhereClause existWhere = new WhereClause();
						existQuery.setWhere(existWhere);
						WhereTerm existWhereTerm = new WhereTerm(WhereTermOperatorType.EQUAL, idColumn, new ValueInt(id));
						existWhere.addItem(existWhereTerm);

						String idSelectQuery = getQueryBuilder().toSql(context, existQuery).toString();

						// The check runs on the request's connection, so it sees changes made
						// earlier in the same transaction.
						Statement tempStatement = connection.createStatement();
						ResultSet result = tempStatement.executeQuery(idSelectQuery);
						boolean exists = result.next();
						result.close();
						tempStatement.close();
						if (!exists)
						{
							IDravivoIdentifier identifier = core.createDravivoIdentifier(id);
							throw new ConnectionBusException(new UserException(ExceptionCategory.Custom, "Object of type '" + identifier.getObjectType() + "' with guid '" + identifier.toLong() + "' cannot be updated, as it does not exist anymore"));
						}
					}
				}

		}
		finally
		{
			releaseResources(context, storeRequest, connection, statement);
			unregisterQuery(context, activeQuery);
		}
	}

	/**
	 * Binds columns 1 to columnCount - 1 to the SET placeholders at the same positions, then the
	 * id from column 0 to the last position for the WHERE. Example with columns id, name, age:
	 * name goes to 1, age to 2 and id to 3, matching SET name = ?, age = ? WHERE id = ?.
	 */
	private void setUpdateParameters(IDataRow dataRow, PreparedStatement stmt, DataTableSchema dataTableSchema,
			int columnCount) throws SQLException
	{
		for (int i = 1; i < columnCount; ++i)
		{
			Object value = dataRow.getValue(null, i);
			try
			{
				if (value instanceof Timestamp)
					stmt.setTimestamp(i, (Timestamp)value, newUtcCalendar());
				else if (value instanceof InputStream)
				{
					if (value instanceof BinaryStream)
					{
						BinaryStream streamValue = (BinaryStream)value;
						stmt.setBinaryStream(i, streamValue, (int)streamValue.length());
					}
					else
						stmt.setBinaryStream(i, (InputStream)value);
				}
				else
				{
					IMetaPrimitive metaPrimitive = dataTableSchema.getColumn(i).getMetaPrimitive();
					if (value == null && metaPrimitive != null
						&& PrimitiveType.Binary.equals(metaPrimitive.getType()))
						stmt.setNull(i, Types.VARBINARY);
					else
						stmt.setObject(i, value);
				}
			}
			catch (Exception e)
			{
				String columnName = dataTableSchema.getColumn(i).getName();
				throw new ConnectionBusRuntimeException(String.format("Error on setting parameter value %d, %s.%s = '%s'", 
					i, dataTableSchema.getName(), columnName, value), e);
			}
			if (updateLogger.isTraceEnabled())
				updateLogger.trace(String.format("Update query param added: %d: '%s'", i, formatValue(value)));
		}
		// Do ID column last, because it must be set for the 'where' clause
		long id = (Long)dataRow.getValue(null, 0);
		stmt.setLong(columnCount, id);
		if (updateLogger.isTraceEnabled())
			updateLogger.trace(String.format("Update query param added: %d: '%s'", columnCount, id));
	}

	/**
	 * Column 0 is taken as the id: it is left out of the SET terms and becomes the only WHERE
	 * condition, so a schema holding only an id column produces no SET terms.
	 */
	private UpdateQuery buildUpdateQuery(DataTableSchema dataTableSchema)
	{
		UpdateQuery query = new UpdateQuery(new FromLocation(dataTableSchema.getName()));
		UpdateTerms terms = new UpdateTerms();
		boolean first = true;
		for (DataColumnSchema column : dataTableSchema.getColumnSchemas())
		{
			String columnName = column.getName();
			// Skip id-column
			if (first)
			{
				first = false;
				continue;
			}
			terms.addTerm(new UpdateTerm(new SelectorLocation(columnName), placeholderValue));
		}
		query.setUpdateTerms(terms);

		WhereClause where = new WhereClause();
		WhereTerm whereTerm = new WhereTerm(WhereTermOperatorType.EQUAL);
		String idColumnName = dataTableSchema.getColumn(0).getName();
		whereTerm.setLeftElementField(new SelectorLocation(idColumnName));
		whereTerm.setRightElementField(placeholderValue);
		where.addItem(whereTerm);
		query.setWhereClause(where);
		return query;
	}

	/**
	 * Delete SQL is cached per schema, and the single retry after a state starting 08 matches
	 * insert and update.
	 */
	private void deleteRows(IContext context, IStoreRequest storeRequest, DataTable dataTable) throws ConnectionBusException
	{
		DataTableSchema dataTableSchema = dataTable.getSchema();

		String deleteQuery = sqlCache.getCachedDeleteSql(dataTableSchema);
		if (deleteQuery == null)
		{
			DeleteQuery query = buildDeleteQuery(dataTableSchema);
			deleteQuery = getQueryBuilder().toSql(context, query).toString();
			sqlCache.cacheDeleteSql(dataTableSchema, deleteQuery);
		}

		if (updateLogger.isTraceEnabled())
			updateLogger.trace("SQL: " + deleteQuery);
		
		Future<?> profileBlock = ProfileUtil.logEnterDatabase(context, deleteQuery);

		try
		{
			executeDelete(context, storeRequest, dataTableSchema, dataTable, deleteQuery);
		}
		catch (SQLException e)
		{
			if (e.getSQLState() != null && e.getSQLState().startsWith("08"))
			{
				discardConnections();
				try
				{
					executeDelete(context, storeRequest, dataTableSchema, dataTable, deleteQuery);
				}
				catch (SQLException e2)
				{
					throw wrapException("Exception occurred while deleting data.", e2);
				}
			}
			else
				throw wrapException("Exception occurred while deleting data.", e);
		}
		finally
		{
			ProfileUtil.logExitDatabase(context, profileBlock);
		}
	}

	/**
	 * Deletes rows matching each row's full set of values. Several rows on an auto-commit
	 * connection run as one batch with auto-commit off and are committed or rolled back together;
	 * the delete counter counts executions, not rows.
	 */
	@SuppressWarnings("resource")
	private void executeDelete(IContext context, IStoreRequest storeRequest, DataTableSchema dataTableSchema, DataTable dataTable, String deleteQuery)
			throws SQLException
	{
		int columnCount = dataTableSchema.getColumnCount();
		Connection connection = null;
		PreparedStatement statement = null;
		ActiveQuery activeQuery = null;
		
		boolean commit = false;
		try
		{
			connection = getRequestConnection(context, storeRequest);
			int rowCount = dataTable.getRowCount();
			// Disable autocommit while deleting more than one row; committed below
			if (rowCount > 1 && connection.getAutoCommit())
			{
				commit = true;
				connection.setAutoCommit(false);
			}
			statement = connection.prepareStatement(deleteQuery);
			activeQuery = registerQuery(statement, deleteQuery, storeRequest.getQueryTimeout());
			QueryCounters.deleteCount.getAndIncrement();
			if (rowCount == 1)
			{
				setDeleteParameters(statement, dataTable.getRows().get(0), columnCount);
				statement.executeUpdate();
			}
			else
			{
				for (int ord = 0; ord != rowCount; ++ord)
				{
					DataRow dataRow = dataTable.getRows().get(ord);
					setDeleteParameters(statement, dataRow, columnCount);
					statement.addBatch();
				}
				statement.executeBatch();
			}
			if (commit)
			{
				connection.commit();
				connection.setAutoCommit(true);
			}
		}
		catch (SQLException e)
		{
			if (connection != null && commit)
				connection.rollback();
			throw e;
		}
		finally
		{
			releaseResources(context, storeRequest, connection, statement);
			unregisterQuery(context, activeQuery);
		}
	}

	/**
	 * Binds every value of the row, in column order, to the AND-ed WHERE terms from
	 * buildDeleteQuery, timestamps against UTC.
	 */
	private void setDeleteParameters(PreparedStatement stmt, DataRow dataRow, int columnCount) throws SQLException
	{
		Object value;
		for (int i = 0; i != columnCount; ++i)
		{
			value = dataRow.getValue(null, i);
			if (updateLogger.isTraceEnabled())
				updateLogger.trace(String.format("Adding delete param: %d: '%s'", i + 1, value));
			if (value instanceof Timestamp)
				stmt.setTimestamp(i + 1, (Timestamp)value, newUtcCalendar());
			else
				stmt.setObject(i + 1, value);
		}
	}

	/**
	 * Builds WHERE col1 = ? AND col2 = ? and so on over all schema columns, so a row is matched on
	 * all its values, not only its id.
	 */
	private DeleteQuery buildDeleteQuery(DataTableSchema dataTableSchema)
	{
		DeleteQuery query = new DeleteQuery();
		query.setLocation(new FromLocation(dataTableSchema.getName()));
		WhereClause where = new WhereClause(WhereClauseOperatorType.AND);
		String columnName;
		for (DataColumnSchema column : dataTableSchema.getColumnSchemas())
		{
			columnName = column.getName();
			WhereTerm whereTerm = new WhereTerm(WhereTermOperatorType.EQUAL);
			whereTerm.setLeftElementField(new SelectorLocation(columnName));
			whereTerm.setRightElementField(placeholderValue);
			where.addItem(whereTerm);
		}
		query.setWhereClause(where);
		return query;
	}

	/**
	 * Serves log text only: timestamps print in UTC with millisecond precision, null stays null,
	 * and anything else uses toString.
	 */
	private String formatValue(Object value)
	{
		String valueString = null;
		if (value instanceof java.sql.Timestamp)
		{
			java.sql.Timestamp ts = (java.sql.Timestamp)value;
			// A new formatter is made per call because SimpleDateFormat keeps mutable state.
			java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(TIMESTAMP_FORMAT);
			TimeZone tz = TimeZoneUtil.getUTCTimeZone();
			dateFormat.setTimeZone(tz);
			valueString = dateFormat.format(ts);
		}
		else if (value != null)
			valueString = value.toString();
		return valueString;
	}

	/**
	 * Must run before any statement or connection is released outside a transaction, since it
	 * creates and starts both releasers; it also reads the DBMS type returned by getDbmsType.
	 */
	public void init()
	{
		dbmsType = dataStore.getConfiguration().getDBMSType();
		statementReleaser = new StatementReleaser(core, connectionProvider);
		statementReleaser.start();
		connectionReleaser = new ConnectionReleaser(core, connectionProvider);
		connectionReleaser.start();
	}
	
	/**
	 * Borrows one connection, records product, driver and version data from its metadata, copies
	 * the versions into the shared store metadata and logs the description. Try-with-resources
	 * closes the connection, and any SQLException becomes a runtime exception. The first debug
	 * description still lacks the product and metadata driver details.
	 */
	public void checkConnection()
	{
		logger.debug("Trying to create initial database connection...");
		logger.debug(describeConnection());
		try
		{
			try (Connection connection = getConnection())
			{
				DatabaseMetaData metadata = connection.getMetaData();
				majorVersion = metadata.getDatabaseMajorVersion();
				minorVersion = metadata.getDatabaseMinorVersion();
				productName = metadata.getDatabaseProductName() + ' ' + metadata.getDatabaseProductVersion();
				driverName = metadata.getDriverName() + ' ' + metadata.getDriverVersion();

				// Same object as the versionInfo field; the local name shadows it.
				DataStoreMetadata versionInfo = getVersionInfo();
				versionInfo.setMajorVersion(majorVersion);
				versionInfo.setMinorVersion(minorVersion);
			}
		}
		catch (SQLException e)
		{
			throw new ConnectionBusRuntimeException(e);
		}
		logger.info(describeConnection());
	}

	/**
	 * Inside a transaction the transaction's connection is used, and releasing it later only marks
	 * the transaction idle.
	 */
	Connection openConnection(IContext context) throws SQLException
	{
		Connection connection;
		if (context.isInTransaction())
			connection = TransactionManager.getTransactionConnection(core, context, connectionProvider);
		else
			connection = getConnection();
		return connection;
	}

	/**
	 * Three sources: the context transaction, a request-owned transaction, or the pool. For a
	 * request-owned transaction the first call borrows a connection, turns auto-commit off and
	 * stores it on the request, so later tables of the same store call share it and
	 * releaseResources leaves it open.
	 */
	private Connection getRequestConnection(IContext context, IStoreRequest storeRequest) throws SQLException
	{
		Connection connection;
		if (context.isInTransaction())
			connection = TransactionManager.getTransactionConnection(core, context, connectionProvider);
		else if (storeRequest.mustUseTransaction())
		{
			connection = storeRequest.getConnection();
			if (connection == null)
			{
				connection = getConnection();
				connection.setAutoCommit(false);
				storeRequest.setConnection(connection);
			}
		}
		else
			connection = getConnection();
		return connection;
	}
	
	/**
	 * Caller must close() it.
	 */
	public Connection getConnection() throws SQLException
	{
		return connectionProvider.borrowConnection();
	}
	
	/**
	 * Caller must close() it - or purposely close the backing pool it borrows from.
	 */
	public Connection getDedicatedConnection() throws SQLException
	{
		return connectionProvider.openDedicatedConnection();
	}
	
	/**
	 * The provider's connections are discarded before borrowing, so the new connection is not one
	 * of those just discarded.
	 */
	private Connection reconnect() throws SQLException
	{
		connectionProvider.discardConnections();
		return getConnection();
	}

	private ActiveQuery registerQuery(Statement statement, String sqlQuery, int queryTimeout) throws SQLException
	{
		return registerParameterizedQuery(statement, sqlQuery, queryTimeout, null);
	}
	
	/**
	 * Putting the query in activeQueries lets cancelActiveQueries reach it until unregisterQuery
	 * removes it. A timeout of 0 or less leaves the statement's timeout untouched.
	 */
	private ActiveQuery registerParameterizedQuery(Statement statement, String sqlQuery, int queryTimeout, List<ValueUnknown> params) throws SQLException
	{
		ActiveQuery activeQuery = new ActiveQuery(statement, sqlQuery, queryIdSequence.getAndIncrement(), params);
		activeQueries.put(activeQuery.getId(), activeQuery);
		if (queryTimeout > 0)
			statement.setQueryTimeout(queryTimeout);
		return activeQuery;
	}

	/**
	 * Accepts null so finally blocks can call it even when registration never happened. A query
	 * lasting at least the configured minimum is logged as a warning, and a null or negative
	 * setting turns this off. Example: 2345 ms against a minimum of 1000 logs 2 seconds and 345
	 * milliseconds. Debug level adds the parameters and trace level the action stack and user.
	 */
	private void unregisterQuery(IContext context, ActiveQuery activeQuery)
	{
		if (activeQuery != null)
		{
			// Log slow queries
			Integer minDurationLogging = core.getConfiguration().getLogMinDurationQuery();
			if (minDurationLogging != null && minDurationLogging.intValue() > -1)
			{
				long durationMs = (System.nanoTime() - activeQuery.getStartTime()) / 1000000L;
				if (durationMs >= minDurationLogging)
				{
					long seconds = durationMs / 1000L;
					int minisecs = (int)durationMs % 1000;
					String s = String.format("Query executed in %d seconds and %d milliseconds: %s", seconds, minisecs, activeQuery.getSql());
					queryLogger.warn(s);
					if (queryLogger.isDebugEnabled())
					{
						List<ValueUnknown> params = activeQuery.getParameters();
						if (params != null)
						{
							for (int i = 0; i != params.size(); ++i)
								queryLogger.debug(String.format("Query param: %d: '%s'", i + 1, formatValue(params.get(i).getParameterValue())));
						}
					}
					if (queryLogger.isTraceEnabled())
						queryLogger.trace("Query: " + activeQuery.getSql()
								+ SystemUtils.LINE_SEPARATOR + "Action stack metainfo: " + this.getActionStackInfo(context)
								+ SystemUtils.LINE_SEPARATOR + "User: " + (context.getSession().getUser() != null ? context.getSession().getUser().getName() : "undefined or system session"));
				}
			}
			activeQueries.remove(activeQuery.getId());
		}
	}

	/**
	 * Used by the insert, update and delete paths before their single retry.
	 */
	public void discardConnections()
	{
		connectionProvider.discardConnections();
	}

	/**
	 * Releases what a read or store left open. Inside a transaction the statement is closed at
	 * once and the transaction marked idle, with the connection staying in the transaction.
	 * Outside one, a statement goes to the statement releaser, or with no statement the connection
	 * goes to the connection releaser; when a statement is given, the connection argument is not
	 * passed on here.
	 */
	@Override
	public final void releaseStatement(IContext context, Connection connection, Statement statement)
	{
		if (context.isInTransaction())
		{
			if (statement != null)
			{
				try
				{
					statement.close();
				}
				catch (SQLException e)
				{
					logger.error("Error on closing JDBC statement.", e);
				}
			}
			TransactionManager.markTransactionIdle(context);
		}
		else
		{
			if (statement != null)
				statementReleaser.release(statement);
			else if (connection != null)
				connectionReleaser.release(connection);
		}
	}

	/**
	 * Closes a connection found broken. Inside a transaction it throws instead, since the
	 * connection belongs to the transaction; when close itself fails the provider is told to
	 * invalidate the connection.
	 */
	private final void closeCorruptConnection(IContext context, Connection connection)
	{
		if (context.isInTransaction())
			throw new ConnectionBusRuntimeException(
				"Connection is invalid, but it is subject of a transaction.");
		try
		{
			connection.close();
		}
		catch (SQLException e)
		{
			connectionProvider.invalidateConnection(connection);
			logger.error("Error on closing JDBC connection. " + e.getLocalizedMessage());
		}
	}

	/**
	 * Outside a transaction the connection goes to the connection releaser; inside one it stays
	 * open and the transaction is only marked idle.
	 */
	@Override
	public final void releaseConnection(IContext context, Connection connection)
	{
		if (context.isInTransaction())
			TransactionManager.markTransactionIdle(context);
		else
			connectionReleaser.release(connection);
	}

	/**
	 * For a request-owned transaction only the statement is closed; the connection stays on the
	 * request for later statements and the eventual commit.
	 */
	private final void releaseResources(IContext context, IStoreRequest request, Connection connection, Statement statement)
	{
		if (!request.mustUseTransaction())
			releaseStatement(context, connection, statement);
		else if (statement != null)
		{
			try
			{
				statement.close();
			}
			catch (SQLException e)
			{
				logger.error("Error on closing JDBC statement.", e);
			}
		}
	}
	
	/**
	 * The connection is released even when commit throws, and the commit exception still
	 * propagates.
	 */
	public final void commitConnection(IContext context, Connection connection) throws SQLException
	{
		try
		{
			connection.commit();
		}
		finally
		{
			releaseConnection(context, connection);
		}
	}

	/**
	 * Adds the SQL state and vendor error code for an SQLException, then the rest of its chain.
	 * Guava builds the list by iterating the SQLException, which yields the exception itself
	 * first, so entries from index 1 on are the chained ones. Example: 'message (SQL State: S,
	 * Error Code: 0) Detail Message: first, second'.
	 */
	ConnectionBusException wrapException(String message, Exception cause)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(message);
		Exception exception = cause;

		if (exception instanceof SQLException)
		{
			final SQLException sqe = (SQLException)exception;
			builder.append(" ");
			builder.append("(SQL State: ");
			builder.append(sqe.getSQLState());
			builder.append(", Error Code: ");
			builder.append(sqe.getErrorCode());
			builder.append(')');

			List<Throwable> causes = Lists.newArrayList(sqe);
			if (causes.size() > 1)
			{
				for (int i = 1; i < causes.size(); ++i)
				{
					if (i == 1)
						builder.append(" Detail Message: ");
					else
						builder.append(", ");
					builder.append(causes.get(i));
				}
			}
		}
		return new ConnectionBusException(builder.toString(), cause);
	}

	public DBMSType getDbmsType()
	{
		return dbmsType;
	}

	/**
	 * The same object readRows uses for untyped columns and checkConnection fills with version
	 * numbers.
	 */
	public DataStoreMetadata getVersionInfo()
	{
		return versionInfo;
	}

	/**
	 * Fetched from the provider on first use and kept; the local copy means the method returns the
	 * value it read or fetched even if the field is written concurrently.
	 */
	public SqlGenerator getQueryBuilder()
	{
		SqlGenerator result = queryBuilder;
		if (result == null)
			queryBuilder = result = dataStore.getQueryRenderer();
		return result;
	}

	public DatabaseProvider getStore()
	{
		return dataStore;
	}

	public JDBCDataStoreConfiguration getConfiguration()
	{
		return dataStore.getConfiguration();
	}

	@Override
	public String toString()
	{
		return describeConnection();
	}

	/**
	 * Before checkConnection the text is Database: 'identifier' followed by the configured driver
	 * name; afterwards the product name and version precede the identifier and the metadata driver
	 * name replaces the configured one.
	 */
	public String describeConnection()
	{
		StringBuilder b = new StringBuilder();

		b.append("Database: ");
		if (productName != null)
		{
			b.append(productName);
			b.append(", name: ");
		}
		b.append('\'');
		b.append(getComponentIdentifier());
		b.append('\'');
		b.append(SystemUtils.LINE_SEPARATOR);
		b.append("Driver: ");
		if (driverName != null)
			b.append(driverName);
		else
			b.append(dataStore.getConfiguration().getDriverName());
		return b.toString();
	}

	/**
	 * Each call returns a separate clone, so a driver or caller changing the calendar never
	 * affects other binds or reads.
	 */
	private Calendar newUtcCalendar()
	{
		return (Calendar)utcCalendar.clone();
	}

	/**
	 * Fetches later pages of one select into the table from the first page. The query object is
	 * shared with the caller, and its offset and limit are overwritten for each page. Each page
	 * opens its own connection, retries once after a state starting 08 and releases the connection
	 * afterwards.
	 */
	class QueryPager implements ExecutionLimiter
	{
		private final IContext context;
		/**
		 * Set by executeRetrieve once the first page is full; later pages append here.
		 */
		private DataTable result;
		private final SelectQuery query;
		private final SelectColumns columns;
		/**
		 * Start of the next page; it is advanced before the page is read, so a page that fails is
		 * not tried again by the next call.
		 */
		private long offset;
		/**
		 * End row, exclusive, when positive; 0 or less means no end.
		 */
		private final long limit;

		public QueryPager(IContext context, SelectQuery query, long offset, long limit)
		{
			super();
			this.context = context;
			this.query = query;
			this.offset = offset;
			this.limit = limit;
			// Columns are resolved once at construction, so every page maps rows with the same
			// columns.
			this.columns = resolveSelectColumns(query);
		}

		@Override
		public void loadNextPage(int fetchSize)
		{
			// Each call advances the offset by the fetch size, and no page is loaded once the
			// offset reaches a positive limit, the end row, and no page reads past it. Example:
			// offset 100, limit 250, fetch size 100 loads 100 rows from 100 and 50 rows from 200,
			// and the third call returns at 300. Without a limit there is no stop here.
			if (limit > 0 && offset >= limit)
				return;
			query.setOffset(offset);
			query.setLimit(limit > 0 ? (int)Math.min(fetchSize, limit - offset) : fetchSize);
			offset += fetchSize;

			try
			{
				SqlGenerator queryBuilder = getQueryBuilder();
				Connection connection = null;
				try
				{
					connection = openConnection(context);
					UpdateResult sql = queryBuilder.toSql(context, query);
					if (retrieveLogger.isTraceEnabled())
						retrieveLogger.trace("SQL: " + sql);
					
					try
					{
						// Passing result makes execRetrieveQuery append rows to it and close the
						// statement unless the table streams.
						execRetrieveQuery(context, connection, query, columns, sql, result);
					}
					catch (SQLException e)
					{
						if (e.getSQLState() != null && e.getSQLState().startsWith("08"))
						{
							if (connection != null)
							{
								try
								{
									closeCorruptConnection(context, connection);
								}
								catch (Throwable t)
								{
									retrieveLogger.warn("Error on closing corrupt JDBC connection.");
								}
							}							
							connection = reconnect();
							execRetrieveQuery(context, connection, query, columns, sql, result);
						}
						else
							throw e;
					}
				}
				catch (Exception e)
				{
					// Errors become a ConnectionBusException here and an unchecked exception
					// below, because loadNextPage declares no checked exceptions.
					throw wrapException("Exception occurred while retrieving data.", e);
				}
				finally
				{
					releaseConnection(context, connection);
				}
			}
			catch (ConnectionBusException e)
			{
				throw new ConnectionBusRuntimeException(e);
			}
		}

		/**
		 * Each page releases its connection at the end of loadNextPage, so nothing is held between
		 * pages.
		 */
		@Override
		public void release()
		{
			// Nothing to release
		}
	}
	
	public ConnectionProvider getConnectionPool()
	{
		return connectionProvider;
	}
	
	/**
	 * One line per action on the context's action stack, from its meta info; used in timeout and
	 * slow-query logs.
	 */
	public final String getActionStackInfo(IContext context) {
		StringBuilder sb = new StringBuilder();
		for (final CoreAction coreAction : (Stack<CoreAction>)(Stack)context.getActionStack())
			sb.append(coreAction.getMetaInfo().toString()).append(SystemUtils.LINE_SEPARATOR);
		return sb.toString();
	}
	
	/**
	 * Shutdown sequence: cancels each query registered at that moment, rolls back all
	 * transactions, stops both releasers and closes the pool. Cancelling works on a copy, so the
	 * map is not walked while finishing queries unregister themselves.
	 */
	public void cancelActiveQueries() {
		// Get copy of currently active queries
		ArrayList<ActiveQuery> activeList = new ArrayList<>(activeQueries.values());
		if (activeList.size() > 0) {
			logger.warn(activeList.size() + (activeList.size() == 1 ? " query" : " queries") + " will be canceled.");
			for (final ActiveQuery pq : activeList)
				pq.cancel();
		}
		
		TransactionManager.rollbackAll();
		
		statementReleaser.stop();
		connectionReleaser.stop();
		
		connectionProvider.closePool();
	}

	/**
	 * Zero until checkConnection reads the database metadata.
	 */
	public int getMajorVersion()
	{
		return majorVersion;
	}

	public int getMinorVersion()
	{
		return minorVersion;
	}
}
