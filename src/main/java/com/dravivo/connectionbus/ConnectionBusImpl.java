/*
 * Runs a JDBC-backed connection bus for one local component. It builds a connection provider, data
 * store and request processor, then checks the database schema against the model and runs any
 * generated DDL. Once started, it serves get and store requests, transaction and savepoint calls,
 * and table and column name lookups. Calls must come in order: initializeConnectionManager, then
 * validateLocalComponent, then executeDDLCommands if DDL was produced, then initialize. The shared
 * state field tracks this progress, and isFullyStarted and initialize read it. Get and store
 * requests first pass a runtime-duration check and then go to ConnectionBusRetriever2.
 */
package com.dravivo.connectionbus;

import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.Reference;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.dravivo.AssociationStoreWriter;
import com.dravivo.AutoNumberRetrieval;
import com.dravivo.CommandExecutor;
import com.dravivo.ConnectionBusCache;
import com.dravivo.ConnectionBusRetriever2;
import com.dravivo.ConnectionProvider;
import com.dravivo.ConnectionSetup;
import com.dravivo.ConnectionBusStatisticsImpl;
import com.dravivo.DataStoreValidator;
import com.dravivo.DatabaseSynchronizationImpl;
import com.dravivo.ObjectIdMapper;
import com.dravivo.IdentifierListRetrieval;
import com.dravivo.JdbcDataStore;
import com.dravivo.MetaAssociationSchemaImpl;
import com.dravivo.DataStoreMetadata;
import com.dravivo.ObjectIdReserver;
import com.dravivo.ObjectStoreRequest;
import com.dravivo.ObjectStoreRequest2;
import com.dravivo.OqlTextRetrieval;
import com.dravivo.ProjectInitializer;
import com.dravivo.RetrievalSchemaImpl;
import com.dravivo.SortExpressionImpl;
import com.dravivo.TransactionManager;
import com.dravivo.Version;
import com.dravivo.XPathTextRetrieval;
import com.dravivo.core.component.ICore;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.core.conf.Configuration;
import com.dravivo.logging.ILogManager;
import com.dravivo.logging.ILogNode;
import com.dravivo.model.projects.ModelProject;
import com.dravivo.systemwideinterfaces.DravivoException;
import com.dravivo.systemwideinterfaces.connectionbus.ConnectionBus;
import com.dravivo.systemwideinterfaces.connectionbus.ConnectionBusException;
import com.dravivo.systemwideinterfaces.connectionbus.ConnectionBusStatistics;
import com.dravivo.systemwideinterfaces.connectionbus.QueryParser;
import com.dravivo.systemwideinterfaces.connectionbus.DBMSType;
import com.dravivo.systemwideinterfaces.connectionbus.JDBCDataStoreConfiguration;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataSet;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataTable;
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.CurrentSQLCommand;
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.DatabaseSynchronizationInformation;
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IMetaAssociationSchema;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema;
import com.dravivo.systemwideinterfaces.connectionbus.requests.ISortExpression;
import com.dravivo.systemwideinterfaces.connectionbus.requests.ResultType;
import com.dravivo.systemwideinterfaces.connectionbus.requests.StoreType;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IGetRequest;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IIdentifierGetRequest;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IOQLTextGetRequest;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IStoreRequest;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IXPathTextGetRequest;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.meta.IMetaAssociation;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;

import org.hsqldb.server.Server;
import org.hsqldb.util.DatabaseManagerSwing;

import scala.collection.JavaConverters;
import scala.collection.Seq;
import scala.reflect.ClassTag$;

@Component
public final class ConnectionBusImpl implements ConnectionBus
{
	public static final Version VERSION = Version.fromString("4.0.7");
	/**
	 * Null until validateLocalComponent runs, so getDataStore, shutdown, startHsqldbGUI and the
	 * name lookups throw NullPointerException if called earlier.
	 */
	private JdbcDataStore dataStore;
	/**
	 * Built with this bus in validateLocalComponent; both doRequest overloads delegate to it.
	 */
	private ConnectionBusRetriever2 requestProcessor;

	/**
	 * One cache per bus instance; the data store gets it at construction, and
	 * getConnectionBusCache returns the same object.
	 */
	private final ConnectionBusCache connectionBusCache = new ConnectionBusCache();

	/**
	 * Set by initializeConnectionManager, which must run before initializeConnection,
	 * validateLocalComponent, createDatabase, getInitialDatabaseCommands and executeDDLCommands,
	 * since each dereferences it.
	 */
	private ConnectionProvider connectionManager;
	private ILogNode logNode;

	/**
	 * Created only by initialize once the database is in sync, so reserveMxObjectIds fails with
	 * NullPointerException before that.
	 */
	private ObjectIdReserver objectIdReserver;
	private QueryParser queryParser;
	/**
	 * Null until validateLocalComponent creates a cached thread pool; execute depends on it.
	 */
	private ThreadPoolExecutor executor = null;
	/**
	 * Holds the last validation result; executeDDLCommands(ICore) resets it to null, after which
	 * getCurrentDDLCommand returns null and getDbSynchronizationInformation returns null.
	 */
	private DatabaseSynchronizationImpl syncInformation;
	/**
	 * Copied out of the sync information during validation, so it stays available after
	 * syncInformation is cleared.
	 */
	private Version previousRuntimeVersion;
	/**
	 * Makes sure the embedded HSQLDB server is started at most once per bus instance; the GUI
	 * itself opens on every call.
	 */
	private boolean hsqldbGuiStarted;
	private LocalComponent component;

	/**
	 * The constant order matters: validateDataStore and isFullyStarted compare ordinals, so
	 * reordering the constants changes which steps are skipped.
	 */
	public enum ConnectionBusState
	{
		/**
		 * The labels are only used by toString, for readable log and status output.
		 */
		STARTED("started"), HAS_GENERATED_SYNC_QUERIES(
				"has generated synchronization queries"), DB_HAS_SYNCED(
						"database has synced"), RUNNING("running");

		private final String label;

		ConnectionBusState(String label)
		{
			this.label = label;
		}

		@Override
		public String toString()
		{
			return this.label;
		}
	}

	/**
	 * Null until validateLocalComponent sets STARTED; initialize and isFullyStarted call ordinal()
	 * on it and throw NullPointerException before then.
	 */
	private ConnectionBusState state;

	@Reference
	public void setLogManager(ILogManager logManager)
	{
		logNode = logManager.getLogNode("ConnectionBus");
	}

	@Reference
	public void setQueryParser(QueryParser queryParser)
	{
		this.queryParser = queryParser;
	}

	public QueryParser getQueryParser()
	{
		return queryParser;
	}

	public void initializeConnectionManager(JDBCDataStoreConfiguration config)
	{
		// Replacing the provider later does not rebuild an existing dataStore, which keeps the
		// provider it was built with.
		this.connectionManager = new ConnectionProvider(config, logNode);
	}

	@Override
	public DatabaseSynchronizationImpl initializeConnection()
	{
		// Each call builds a fresh ConnectionSetup from the current provider and log node.
		return ConnectionSetup.create(connectionManager, logNode).initialize();
	}

	/**
	 * Initializes the datastore for the given component and validates it.
	 * @return the database synchronization information
	 */
	public synchronized DatabaseSynchronizationInformation validateLocalComponent(
			LocalComponent component)
	{
		this.component = component;

		// Picks the metadata from the DBMS type in the provider's data store configuration.
		DataStoreMetadata metaModel = DataStoreMetadata.forDbmsType(connectionManager
				.getDataStore().getConfiguration().getDBMSType());
		// The cast holds because the JDK's newCachedThreadPool returns a ThreadPoolExecutor.
		this.executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();

		logNode.debug("Initializing Connection Bus...");

		// initialize data store
		dataStore = new JdbcDataStore(component, connectionManager,
				connectionBusCache, metaModel);
		// The data store must be initialized before the request processor is created and before
		// validation reads it.
		dataStore.init();

		// initialize request processor
		requestProcessor = new ConnectionBusRetriever2(this);

		// Setting STARTED unconditionally means validateDataStore below always runs a fresh
		// validation from this path.
		state = ConnectionBusState.STARTED;

		return validateDataStore();
	}

	public List<SQLCommand> getInitialDatabaseCommands(Configuration config)
	{
		return connectionManager.getDataStore().getSetupCommands(config);
	}

	public void createDatabase()
	{
		connectionManager.getDataStore().createDatabase();
	}

	public void startHsqldbGUI()
	{
		if (!hsqldbGuiStarted)
		{
			JDBCDataStoreConfiguration configuration = this.getDataStore()
					.getConfiguration();
			// The management GUI only works against HSQLDB, so any other DBMS type is rejected
			// before a server is started.
			if (!DBMSType.HSQLDB.equals(configuration.getDBMSType()))
			{
				throw new ConnectionBusRuntimeException(
						"Cannot start HSQLDB Management GUI: Main DataStore is not of type HSQLDB");
			}

			Server server = new Server();
			// A null log writer suppresses the embedded server's log output.
			server.setLogWriter(null);
			StringBuilder databasePath = new StringBuilder();
			databasePath.append("file:");
			String databaseName = configuration.getDatabaseName();
			// For database name "app", the file resolves to "<built-in path>/hsqldb/app/app" and
			// the server path becomes "file:<that>;ifexists=true", so HSQLDB will not create a new
			// database if none exists.
			StringBuilder filePath = new StringBuilder()
					.append("hsqldb/").append(databaseName).append("/")
					.append(databaseName);
			File dbFile = new File(component.configuration()
					.getBuiltInDatabasePath(), filePath.toString());
			databasePath.append(dbFile.toString()).append(";ifexists=true");
			server.setDatabasePath(0, databasePath.toString());
			server.setDatabaseName(0, "");
			server.start();

			hsqldbGuiStarted = true;
		}

		// "--noexit" keeps the JVM running when the GUI window is closed.
		DatabaseManagerSwing.main(new String[] { "--noexit", "--driver",
				"org.hsqldb.jdbcDriver", "--url",
				"jdbc:hsqldb:hsql://localhost/", "--user", "sa" });
	}

	private DatabaseSynchronizationInformation validateDataStore()
	{
		// Once state has passed STARTED, the earlier validation result is returned instead of
		// validating again.
		if (this.state.ordinal() >= ConnectionBusState.HAS_GENERATED_SYNC_QUERIES
				.ordinal())
		{
			return this.syncInformation;
		}

		logNode.debug("Validating datastore...");

		DataStoreValidator validator = new DataStoreValidator(dataStore);
		// The validator compares the data store with the model and returns the DDL needed to bring
		// it in sync.
		this.syncInformation = validator.validate();
		this.previousRuntimeVersion = syncInformation
				.getPreviousRuntimeVersion();

		if (logNode.isTraceEnabled())
		{
			for (SQLCommand ddlCommand : this.syncInformation.getDDLCommands())
				logNode.trace(ddlCommand.getValue());
		}

		// With three DDL commands the state becomes HAS_GENERATED_SYNC_QUERIES and initialize
		// stays blocked; with zero it becomes DB_HAS_SYNCED, which initialize requires.
		if (this.syncInformation.getDDLCommands().size() > 0)
			state = ConnectionBusState.HAS_GENERATED_SYNC_QUERIES;
		else
			state = ConnectionBusState.DB_HAS_SYNCED;

		return this.syncInformation;
	}

	public void initialize()
	{
		// Returns silently unless the database is in sync, so it is a no-op while DDL is pending,
		// after a restart-required sync, or once RUNNING.
		if (state.ordinal() != ConnectionBusState.DB_HAS_SYNCED.ordinal())
			return;

		// configure project.
		ModelProject runtimeProject = component.runtime()
				.getModelProjectStore().getProject();
		ProjectInitializer.initialize(dataStore, runtimeProject.getModelVersion(),
				runtimeProject.getSprintrProjectName());

		// Checks the connection before the ID reserver is built on the data store.
		dataStore.checkConnection();
		objectIdReserver = new ObjectIdReserver(component.schemeManager(),
				dataStore);

		// Throws IllegalArgumentException if no query parser was injected; the project has already
		// been initialized by then, but state stays DB_HAS_SYNCED.
		Preconditions.checkArgument(queryParser != null,
				"QueryParser should not be null");
		state = ConnectionBusState.RUNNING;
	}

	public JdbcDataStore getDataStore()
	{
		return this.dataStore;
	}

	public DatabaseSynchronizationInformation getDbSynchronizationInformation()
	{
		return this.syncInformation;
	}

	public synchronized void executeDDLCommands(ICore core)
			throws DravivoException
	{
		// Null here means validation never ran or the commands were already executed, which leads
		// to the warning branch.
		if (syncInformation != null)
		{
			// A null command list counts as zero, so no execution happens but the state still
			// moves on below.
			int allCommands = 0;
			if (syncInformation.getDDLCommands() != null)
			{
				allCommands = syncInformation.getDDLCommands().size();
			}

			if (allCommands > 0)
			{
				logNode.info("Executing " + allCommands
						+ " database synchronization command(s)...");
				executeDDLCommands(core, syncInformation);
				logNode.info("Executing database synchronization commands finished.");
			}
			// If a restart is required, state drops back to STARTED so initialize will not
			// proceed; otherwise DB_HAS_SYNCED lets initialize move to RUNNING.
			if (syncInformation.requiresRestart())
			{
				state = ConnectionBusState.STARTED;
			}
			else
			{
				logNode.debug(
						"Main datastore is in sync with domain model.");
				state = ConnectionBusState.DB_HAS_SYNCED;
			}

			// Cleared so a second call logs the warning instead of running the same DDL again.
			syncInformation = null;
		}
		else
		{
			logNode.warn(
					"No DDL commands available. Have you already synchronized the database or have you not restarted the MxRuntime after previously calling this?");
		}
	}

	public void executeDDLCommands(ICore core,
			DatabaseSynchronizationInformation dbSyncInformation)
			throws ConnectionBusException
	{

		List<SQLCommand> ddlCommands = dbSyncInformation.getDDLCommands();
		// A new executor is created per call and attached to the sync information before the
		// commands run; the cast requires the argument to be a DatabaseSynchronizationImpl,
		// otherwise ClassCastException is thrown.
		CommandExecutor executor = new CommandExecutor(this.connectionManager);
		((DatabaseSynchronizationImpl) dbSyncInformation)
				.setCommandExecutor(executor);
		executeSqlCommands(core, executor, ddlCommands);
	}

	/**
	 * Static and synchronized, so it locks on the class and serializes DDL runs across all bus
	 * instances.
	 */
	private static synchronized void executeSqlCommands(ICore core,
			CommandExecutor executor, List<SQLCommand> ddlCommands)
			throws ConnectionBusException
	{
		ILogNode log = core.getLogger("ConnectionBus_Synchronize");

		log.debug("Executing " + ddlCommands.size()
				+ " database synchronization command(s)...");
		executor.execute(ddlCommands);
	}

	public CurrentSQLCommand getCurrentDDLCommand()
	{
		// Reads the field once into a local, so a concurrent reset to null between the check and
		// the call cannot cause a NullPointerException.
		DatabaseSynchronizationImpl dbSyncInfo = syncInformation;

		return (dbSyncInfo != null) ? dbSyncInfo.getCurrentSQLCommand() : null;
	}

	public void shutdown()
	{
		// cancel all retrievals.
		dataStore.cancelActiveQueries();
	}

	public <V> Future<V> execute(RunnableFuture<V> task)
	{
		// A RunnableFuture is both the Runnable handed to the pool and the Future given back to
		// the caller.
		executor.execute(task);
		return task;
	}

	/**
	 * Checks the runtime duration and delegates the retrieval to the request
	 * processor.
	 */
	public IDataSet doRequest(IContext context, IGetRequest request)
			throws ConnectionBusException
	{
		component.licenseUtil().checkRuntimeDuration();

		// retrieve using request processor.
		return requestProcessor.retrieve(context, request);
	}

	/**
	 * Checks the runtime duration and delegates storing to the request
	 * processor.
	 */
	public void doRequest(IContext context, Seq<IStoreRequest> request)
			throws ConnectionBusException
	{
		component.licenseUtil().checkRuntimeDuration();

		// The ClassTag makes Scala build a typed IStoreRequest[] rather than Object[], which lets
		// the cast succeed.
		IStoreRequest[] scalaRequest = (IStoreRequest[]) request
				.toArray(ClassTag$.MODULE$.apply(IStoreRequest.class));

		requestProcessor.store(context, scalaRequest);
	}

	public void insertAssociations(IContext context, String associationName,
			Map<Long, ? extends Collection<Long>> parentChild)
			throws ConnectionBusException
	{
		// A new writer is built per call from the component core and this bus.
		new AssociationStoreWriter(component.core(), this)
				.storeAssociations(context, associationName, parentChild);
	}

	public void updateAssociations(IContext context, String associationName,
			Map<Long, Long> childParentMap) throws ConnectionBusException
	{
		new AssociationStoreWriter(component.core(), this)
				.updateAssociations(context, associationName, childParentMap);
	}

	public IIdentifierGetRequest createIdentifierGetRequest()
	{
		// The request factories share queryParser, which is null until setQueryParser has been
		// called.
		return new IdentifierListRetrieval(queryParser);
	}

	public IOQLTextGetRequest createOQLTextGetRequest()
	{
		return new OqlTextRetrieval(queryParser);
	}

	public IXPathTextGetRequest createXPathTextGetRequest()
	{
		return new XPathTextRetrieval(component.core(), queryParser);
	}

	public IGetRequest createAutoNumberNextValueGetRequest(
			IMetaPrimitive autoNumberAttribute)
	{
		return new AutoNumberRetrieval(queryParser, autoNumberAttribute);
	}

	public IStoreRequest createStoreRequest(StoreType type)
	{
		return new ObjectStoreRequest2(type);
	}

	public IRetrievalSchema createRetrievalSchema()
	{
		return new RetrievalSchemaImpl();
	}

	public IMetaAssociationSchema createMetaAssociationSchema(
			String associationMetaName, IRetrievalSchema inlineRetrievalSchema)
	{
		return new MetaAssociationSchemaImpl(associationMetaName,
				inlineRetrievalSchema);
	}
	
	/**
	 * Static, so it needs no started bus.
	 */
	public static ISortExpression createSortExpression(String sortAttribute, ISortExpression.SortDirection sortDirection) {
		return new SortExpressionImpl(sortAttribute, sortDirection);
	}

	public void commitTransaction(UUID sourceId)
	{
		// Transaction calls go to the static TransactionManager and are keyed by sourceId, not by
		// any state of this bus.
		TransactionManager.commitTransaction(sourceId);
	}

	public void addSavepoint(UUID sourceId, UUID savepointId)
	{
		TransactionManager.addSavepoint(sourceId, savepointId);
	}

	public void removeSavepoint(UUID sourceId, UUID savepointId)
	{
		// Removing a savepoint maps to releasing it.
		TransactionManager.releaseSavepoint(sourceId, savepointId);
	}

	public void rollbackTransaction(UUID sourceId)
	{
		TransactionManager.rollbackTransaction(sourceId);
	}

	public void rollbackSavepoint(UUID sourceId, UUID savepointId)
	{
		TransactionManager.rollbackToSavepoint(sourceId, savepointId);
	}

	/*
	 * Other methods
	 */

	public InputStream retrieveBinaryField(IContext context,
			IDravivoObject object, String attributeName)
	{
		IOQLTextGetRequest request = this.createOQLTextGetRequest();
		StringBuilder oqlQuery = new StringBuilder();
		// For attribute "Contents" on type "Mod.File" with ID 42, this builds "SELECT Contents
		// FROM Mod.File WHERE ID = 42", asking for raw results.
		oqlQuery.append("SELECT ");
		oqlQuery.append(attributeName);
		oqlQuery.append(" FROM ");

		IDravivoIdentifier objectId = object.getId();
		oqlQuery.append(objectId.getObjectType());
		oqlQuery.append(" WHERE ID = ");
		oqlQuery.append(objectId.toLong());
		request.setQuery(oqlQuery.toString());
		request.setResultType(ResultType.RAW);

		try
		{
			IDataSet dataSet = this.doRequest(context, request);

			// Only the first table and its first row are read; a missing table, column or row each
			// throws a ConnectionBusRuntimeException with its own message.
			if (dataSet.getTables().size() > 0)
			{
				IDataTable table = dataSet.getTables().get(0);
				if (table.getSchema().hasColumn(attributeName))
				{
					if (table.getRowCount() > 0)
					{
						return (InputStream) table.getRows().get(0).getValue(
								context, attributeName);
					}
					else
					{
						throw new ConnectionBusRuntimeException(
								"Binary column query result doesn't have any data table rows.");
					}
				}
				else
				{
					throw new ConnectionBusRuntimeException(
							"Binary column query result doesn't have a column with the name '"
									+ attributeName + "'.");
				}
			}
			else
			{
				throw new ConnectionBusRuntimeException(
						"Binary column query result doesn't have any data table.");
			}
		}
		catch (ConnectionBusException e)
		{
			// The checked exception is wrapped because this method declares no checked exceptions.
			throw new ConnectionBusRuntimeException(e);
		}
	}

	public void commitBinaryField(IContext context, IDravivoObject object,
			String attributeName, InputStream inputStream, long newId)
	{
		IStoreRequest request = new ObjectStoreRequest(
				object, attributeName,
				inputStream);

		((ObjectStoreRequest) request).setFileId(newId);

		try
		{
			IStoreRequest[] requests = new IStoreRequest[1];
			requests[0] = request;
			// The single request is wrapped into a Java list and then a Scala buffer, passed as a
			// raw Seq, so it goes through the same store path, including the duration check.
			this.doRequest(context, (Seq) JavaConverters.asScalaBufferConverter(Lists.newArrayList(requests)).asScala());
		}
		catch (ConnectionBusException e)
		{
			throw new ConnectionBusRuntimeException(e);
		}
	}

	public ConnectionBusCache getConnectionBusCache()
	{
		return this.connectionBusCache;
	}

	public boolean isFullyStarted()
	{
		// True only in RUNNING, the last constant, which only initialize sets.
		int ordinal = state.ordinal();
		if (ordinal >= ConnectionBusState.RUNNING.ordinal())
		{
			return true;
		}
		return false;
	}

	public long reserveMxObjectIds(short dravivoObjectEntityId, int count)
	{
		// Delegates to the reserver and returns its long result for the given entity ID and count.
		return this.objectIdReserver.reserve(dravivoObjectEntityId, count);
	}

	public Map<UUID, Short> getEntityIdsByUUID()
	{
		// Asks the mapper to assign model IDs using the data store.
		scala.collection.Map<UUID, ?> entityIds = ObjectIdMapper.MODULE$.assignModelIds(dataStore);

		// The converted map is a Java view of the Scala map; the raw cast only changes the
		// declared value type to Short and does not convert any values.
		return (Map) JavaConverters.mapAsJavaMapConverter(entityIds).asJava();
	}

	public String getDatabaseTableName(IMetaObject metaEntity)
	{
		// Table and column names come from the data store's version info, so these lookups need
		// validateLocalComponent to have run.
		return this.getDataStore().getVersionInfo().getTableName(metaEntity);
	}

	public String getDatabaseTableName(IMetaAssociation association)
	{
		return this.getDataStore().getVersionInfo().getTableName(association);
	}

	public String getDatabaseColumnName(IMetaPrimitive primitive)
	{
		return this.getDataStore().getVersionInfo().getColumnName(primitive);
	}

	public String getDatabaseChildColumnName(IMetaAssociation association)
	{
		return this.getDataStore().getVersionInfo()
				.getChildColumnName(association);
	}

	public String getDatabaseParentColumnName(IMetaAssociation association)
	{
		return this.getDataStore().getVersionInfo()
				.getParentColumnName(association);
	}

	public Version getPreviousConnectionBusRuntimeVersion()
	{
		return this.previousRuntimeVersion;
	}
	
	/**
	 * Created with the bus, and getStatistics always returns this same instance.
	 */
	private ConnectionBusStatisticsImpl statistics = new ConnectionBusStatisticsImpl();
	
	public ConnectionBusStatistics getStatistics()
	{
		return statistics;
	}
	
	/**
	 * @return the local component that was assigned during validation.
	 */
	public LocalComponent getComponent()
	{
		return this.component;
	}
}
