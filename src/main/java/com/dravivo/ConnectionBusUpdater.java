package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusImpl;
import com.dravivo.connectionbus.ConnectionBusRuntimeException;
import com.dravivo.core.component.ICore;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.connectionbus.ConnectionBusException;
import com.dravivo.systemwideinterfaces.connectionbus.requests.StoreType;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IStoreRequest;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.MultiValueMap;

/**
 * Applies store requests in array order, passing one JDBC connection from request to request, and
 * commits it once after the last request.
 */
public class ConnectionBusUpdater
{
	private final ILogNode						logger;
	private final ConnectionBusImpl connectionBus;
	private final ICore							core;

	public ConnectionBusUpdater(ConnectionBusImpl connectionBus)
	{
		this.connectionBus = connectionBus;
		this.core = connectionBus.getComponent().core();
		logger = core.getLogger("ConnectionBus_Update");
	}

	/**
	 * The array must hold at least one ObjectStoreRequest2 or ObjectStoreRequest, because
	 * commitConnection reads lastRequest's connection.
	 */
	@SuppressWarnings("null")
	public void processRequests(IContext context, IStoreRequest[] requests) throws ConnectionBusException
	{
		IStoreRequest lastRequest = null;
		int length = requests.length;
		// Process all requests.
		for (int i = 0; i != length; i++)
		{
			IStoreRequest request = requests[i];
			if (request instanceof ObjectStoreRequest2)
			{
				ObjectStoreRequest2 oRequest = (ObjectStoreRequest2) request;

				if (logger.isDebugEnabled())
					logger.debug("EntityStorer: Incoming StoreRequest: " + oRequest.toString());
				if (logger.isTraceEnabled())
					logger.trace("EntityStorer: Incoming StoreRequest info: " + oRequest.describe());

				// Only the first request gets this flag set up front. Later requests inherit it
				// through the chain below.
				if (i == 0)
				{
					// When there is more than one request, the first request must use a transaction.
					if (length != 1)
						oRequest.setMustUseTransaction(true);
				}
				else if (lastRequest != null)
				{
					// The current request takes over the transaction setting and the connection of the previous
					// request, so all updates execute on the same connection.
					oRequest.setMustUseTransaction(lastRequest.mustUseTransaction());
					// The previous request has already been processed at this point. Any
					// transaction flag it set while grouping or storing therefore carries over to
					// this one.
					oRequest.setConnection(lastRequest.getConnection());
					// Removed the connection from the previous request so it won't be closed immediately.
					lastRequest.setConnection(null);
				}

				// Assign to the last request *before* processing.
				lastRequest = oRequest;

				// A request with nothing to store still takes part in the chain, so the connection
				// passes through it to the next request.
				if (oRequest.getObjects() != null || oRequest.getDataTable() != null)
					processObjectRequest(context, oRequest);
			}
			else if (request instanceof ObjectStoreRequest)
			{
				if (lastRequest != null)
				{
					// Take over the connection of the previous request so all updates execute on the same connection.
					request.setConnection(lastRequest.getConnection());
					lastRequest.setConnection(null);
				}
				// Assign to the last request *before* processing.
				lastRequest = request;
				processFileRequest(context, (ObjectStoreRequest) request);
			}
		}

		// Only the connection held by the last request is committed.
		commitConnection(context, lastRequest);
	}

	private void processFileRequest(IContext context, ObjectStoreRequest request) throws ConnectionBusException
	{
		IDravivoObject object = request.getObject();
		IMetaObject metaObject = MetaObjectLookup.getMetaObject(core, object.getType());
		DataStoreMetadata metadata = connectionBus.getDataStore().getVersionInfo();

		// Generate a schema with the following header:
		// TABLE_NAME id VALUE
		String tableName = metadata.getTableName(metaObject);
		DataTableSchema schema = new DataTableSchema(tableName);
		schema.setDescription(metaObject.getName());
		// Column order must match the row indexes set below: 0 is the id and 1 is the file
		// contents.
		schema.addColumn("id", true);
		// UPDATE the file to the object.
		schema.addColumn(metadata.getPrimitiveColumnName(metaObject.getMetaPrimitive(request.getName())));

		InputStream stream;
		// The file id names the stored file, not the stream's length: the stream goes as it is.
		if (request.getFileId() == null)
			stream = request.getStream();
		else
			stream = request.getStream();

		DataTable table = new DataTable(schema, StoreType.UPDATE);

		long id = object.getId().toLong();

		DataRow row = table.newRow();
		table.addRow(row);
		row.setValue(0, id);
		row.setValue(1, stream);

		DataSetImpl dataSet = new DataSetImpl();
		dataSet.addTables(new DataTable[] { table });

		// store the blob
		connectionBus.getDataStore().store(context, request, dataSet);
	}

	/**
	 * The connection is detached from the request before committing. If the commit fails, the
	 * transaction is rolled back and the commit exception is rethrown as an unchecked
	 * ConnectionBusRuntimeException.
	 */
	private void commitConnection(IContext context, IStoreRequest lastRequest)
	{
		Connection connection = lastRequest.getConnection();
		if (connection != null)
		{
			lastRequest.setConnection(null);
			try
			{
				connectionBus.getDataStore().commitConnection(context, connection);
			}
			catch (SQLException e1)
			{
				try
				{
					connection.rollback();
				}
				catch (SQLException e2)
				{
					logger.error("Error on rollback JDBC transaction.", e2);
				}

				throw new ConnectionBusRuntimeException(e1);
			}
		}
	}

	private void processObjectRequest(IContext context, ObjectStoreRequest2 request) throws ConnectionBusException
	{
		// An empty object list falls through to the data-table branch. Data tables are rejected
		// for every store type.
		List<IDravivoObject> objects = request.getObjects();
		if (objects != null && objects.size() > 0)
		{
			// All store work runs under context.getSudoContext(), not the caller's context.
			switch (request.getStoreType())
			{
				case CREATE:
					createObjects(context.getSudoContext(), request, objects);
					break;
				case UPDATE:
					updateObjects(context.getSudoContext(), request, objects);
					break;
				case DELETE:
					deleteObjects(context.getSudoContext(), request, objects);
					break;
				case READ:
					// Don't allow read from client!
					throw new ConnectionBusRuntimeException("READ store type not allowed here.");
			}
		}
		else if (request.getDataTable() != null)
		{
			// Storing a data table is not supported.
			switch (request.getStoreType())
			{
				case CREATE:
					throw new UnsupportedOperationException();
				case UPDATE:
					throw new UnsupportedOperationException();
				case DELETE:
					throw new UnsupportedOperationException();
				case READ:
					// Don't allow read from client!
					throw new ConnectionBusRuntimeException("READ store type not allowed here.");
			}
		}
	}

	private void createObjects(IContext context, ObjectStoreRequest2 request, List<IDravivoObject> objects) throws ConnectionBusException
	{
		Set<Map.Entry<String, Object>> groups = groupByObjectType(request, objects);
		for (Map.Entry<String, Object> group : groups)
		{
			IMetaObject metaObject = MetaObjectLookup.getMetaObject(core, group.getKey());
			@SuppressWarnings("unchecked")
			Collection<IDravivoObject> groupedObjects = (Collection<IDravivoObject>) group.getValue();

			StoreTableBuilder requestBuilder = new StoreTableBuilder(context, metaObject, groupedObjects, connectionBus);
			DataSetImpl dataSet = requestBuilder.buildRequests();
			storeTables(context, request, dataSet);
		}
	}

	private void updateObjects(IContext context, ObjectStoreRequest2 request, List<IDravivoObject> objects) throws ConnectionBusException
	{
		Set<Map.Entry<String, Object>> groups = groupByObjectType(request, objects);
		for (Map.Entry<String, Object> group : groups)
		{
			IMetaObject metaObject = MetaObjectLookup.getMetaObject(core, group.getKey());
			@SuppressWarnings("unchecked")
			Collection<IDravivoObject> groupedObjects = (Collection<IDravivoObject>) group.getValue();

			ChangeRequestBuilder changeBuilder = new ChangeRequestBuilder(context, metaObject, groupedObjects, connectionBus);
			DataSetImpl dataSet = changeBuilder.buildChanges();
			storeTables(context, request, dataSet);
		}
	}

	private void deleteObjects(IContext context, ObjectStoreRequest2 request, List<IDravivoObject> objects) throws ConnectionBusException
	{
		Set<Map.Entry<String, Object>> groups = groupByObjectType(request, objects);
		for (Map.Entry<String, Object> group : groups)
		{
			IMetaObject metaObject = MetaObjectLookup.getMetaObject(core, group.getKey());
			@SuppressWarnings("unchecked")
			List<IDravivoObject> groupedObjects = (List<IDravivoObject>) group.getValue();

			DeleteRequestBuilder deleteBuilder = new DeleteRequestBuilder(metaObject, groupedObjects, connectionBus, core);
			DataSetImpl dataSet = deleteBuilder.execute(context);
			storeTables(context, request, dataSet);
		}
	}

	/**
	 * Groups objects by the type held in their id. Each value is the collection MultiValueMap
	 * creates, an ArrayList by default, which deleteObjects casts to List. Two or more types force
	 * a transaction.
	 */
	private Set<Map.Entry<String, Object>> groupByObjectType(ObjectStoreRequest2 request, List<IDravivoObject> objects)
	{
		MultiValueMap<String, Object> groups = new MultiValueMap<String, Object>();
		for (IDravivoObject object : objects)
			groups.put(object.getId().getObjectType(), object);

		Set<Map.Entry<String, Object>> entries = groups.entrySet();

		if (entries.size() > 1)
			// When there is more than one entity, make sure to set the request to use a transaction.
			request.setMustUseTransaction(true);

		return entries;
	}

	private void storeTables(IContext context, ObjectStoreRequest2 request, DataSetImpl dataSet) throws ConnectionBusException
	{
		// Storing more than one table in one go needs a transaction so the tables are applied
		// together.
		if (dataSet.getTables().size() > 1)
			// When there is more than one table, make sure to set the request to use a transaction.
			request.setMustUseTransaction(true);

		connectionBus.getDataStore().store(context, request, dataSet);
	}
}
