package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusImpl;
import com.dravivo.core.component.ICore;
import com.dravivo.systemwideinterfaces.connectionbus.ConnectionBusException;
import com.dravivo.systemwideinterfaces.connectionbus.requests.StoreType;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.meta.IMetaAssociation;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds the DELETE data set for objects of one entity. It makes one table per entity in the
 * inheritance chain, each keyed by object id, and one table per association in which the entity is
 * the parent or the child.
 */
public class DeleteRequestBuilder
{
	private final IMetaObject						metaObject;
	private final List<IDravivoObject>				objects;
	private final ConnectionBusImpl				connectionBus;
	private final ConnectionBusCache			cache;
	private final ICore							core;

	/**
	 * Initializes a new instance of the {@link DeleteRequestBuilder} class.
	 * 
	 * @param metaObject
	 *            The meta object.
	 * @param objects
	 *            The objects to delete.
	 * @param connectionBus
	 *            The ConnectionBus on which the deletion is to occur.
	 * @param core
	 *            The core.
	 */
	public DeleteRequestBuilder(IMetaObject metaObject, List<IDravivoObject> objects, ConnectionBusImpl connectionBus, ICore core)
	{
		this.metaObject = metaObject;
		this.objects = objects;
		this.connectionBus = connectionBus;
		this.core = core;

		// Schemas live in the connection bus cache, so later deletes of the same entity or
		// association reuse them instead of rebuilding them.
		this.cache = connectionBus.getConnectionBusCache();
	}

	/**
	 * For file documents, the stored file contents are removed while the rows are built, before
	 * the returned data set is stored.
	 */
	public DataSetImpl execute(IContext context) throws ConnectionBusException
	{
		DataStoreMetadata metadata = connectionBus.getDataStore().getVersionInfo();

		// Create empty request tables (one for each object type).
		List<DataTable> requests = createObjectRequests(metadata, metaObject);

		// Ids are collected in object order and later reused to fill every association table, so
		// all tables carry the same ids.
		List<Long> ids = new ArrayList<Long>(objects.size());

		boolean isFileDocument = FileDocumentHelper.isFileDocument(core, metaObject);
		addObjectRows(context, objects, requests, ids, isFileDocument);

		// Add all requests.
		DataSetImpl dataSet = new DataSetImpl();
		dataSet.addTables(requests);

		// Add N-N tables.
		requests = createAssociationRequests(metaObject, ids, connectionBus.getDataStore().getVersionInfo());
		if (requests != null)
			dataSet.addTables(requests);

		return dataSet;
	}

	private void addObjectRows(IContext context, List<IDravivoObject> objects, List<DataTable> requests, List<Long> ids, boolean isFileDocument)
	{
		int length = objects.size();
		for (int i = 0; i != length; i++)
		{
			IDravivoObject object = objects.get(i);

			// Files are deleted one object at a time.
			if (isFileDocument)
				FileDocumentHelper.deleteFileDocument(connectionBus.getComponent(), context, object);

			// Every object must have a non-null id.
			long id = object.getId().toLong();
			ids.add(id);

			// Add the ID to each table.
			int numberOfTables = requests.size();
			for (int j = 0; j != numberOfTables; j++)
			{
				DataTable table = requests.get(j);
				DataRow row = table.newRow();
				// Column 0 is the only column in these schemas: the id column.
				row.setValue(0, id);
				table.addRow(row);
			}
		}
	}

	/**
	 * The entity's own table comes first, followed by one table per super object in
	 * getSuperObjects order. A null or empty super object list gives a single table.
	 */
	private List<DataTable> createObjectRequests(DataStoreMetadata metadata, IMetaObject metaObject) throws ConnectionBusException
	{
		List<DataTable> requests = new ArrayList<DataTable>();
		requests.add(createObjectRequest(metadata, metaObject));

		List<? extends IMetaObject> superObjects = metaObject.getSuperObjects();
		if (superObjects != null && superObjects.size() > 0)
			for (IMetaObject superObject : superObjects)
				requests.add(createObjectRequest(metadata, superObject));

		return requests;
	}

	private DataTable createObjectRequest(DataStoreMetadata metadata, IMetaObject metaObject) throws ConnectionBusException
	{
		// The schema depends only on the entity, not on the objects, so the entity name is enough
		// as a cache key.
		// The cache also holds StoreTableBuilder's schemas by the same names, so delete schemas get keys of their own.
		DataTableSchema schema = cache.getSchema("DELETE&" + metaObject.getName());
		if (schema == null)
		{
			// Generate a schema with the following header:
			// "TABLE_NAME" id
			String tableName = metadata.getTableName(metaObject);

			schema = new DataTableSchema(tableName);
			schema.addColumn(metadata.getColumnName(metaObject.getName(), "id"));

			cache.putSchema("DELETE&" + metaObject.getName(), schema);
		}

		return new DataTable(schema, StoreType.DELETE);
	}

	private List<DataTable> createAssociationRequests(IMetaObject metaObject, List<Long> ids, DataStoreMetadata metadata) throws ConnectionBusException
	{
		List<DataTable> requests = new ArrayList<DataTable>();

		// Add tables of the associations where the object is the parent.
		Collection<? extends IMetaAssociation> parentAssociations = metaObject.getMetaAssociationsParent();
		for (IMetaAssociation parentAssociation : parentAssociations)
		{
			addAssociationRequest(metadata, requests, metaObject, parentAssociation, ids, false);
		}

		// Add tables of the associations where the object is the child.
		Collection<IMetaAssociation> childAssociations = MetaObjectLookup.getChildAssociations(metaObject);
		for (IMetaAssociation childAssociation : childAssociations)
		{
			addAssociationRequest(metadata, requests, metaObject, childAssociation, ids, true);
		}

		return requests;
	}

	private void addAssociationRequest(DataStoreMetadata metadata, List<DataTable> requests, IMetaObject metaObject, IMetaAssociation assoc, List<Long> ids, boolean isChild)
		throws ConnectionBusException
	{
		// The internal System.changedBy & System.owner associations are skipped.
		String assocName = assoc.getName();
		if ("System.changedBy".equals(assocName) || "System.owner".equals(assocName))
			return;

		AssociationContext aContext;
		// On the child side, the context is built from the association's own parent entity rather
		// than from the entity being deleted.
		if (isChild)
			aContext = new AssociationContext(core, metadata, assoc, assoc.getParent());
		else
			aContext = new AssociationContext(core, metadata, assoc, metaObject);

		DataTable request = createAssociationRequest(assoc, aContext, isChild, ids, metadata);
		requests.add(request);
	}

	private DataTable createAssociationRequest(IMetaAssociation assoc, AssociationContext context, boolean isChild, List<Long> ids, DataStoreMetadata metadata) throws ConnectionBusException
	{
		// Parent side gives "Assoc&Parent" and child side gives "Assoc&@Child". The '@' keeps
		// child-side keys apart from parent-side keys, and '&' keeps them apart from plain
		// entity-name keys.
		String key = "DELETE&" + assoc.getName() + '&' + (isChild ? "@" + context.getChildObject().getName() : context.getParentObject().getName());
		DataTableSchema schema = cache.getSchema(key);
		if (schema == null)
		{
			// Generate a schema holding the id column of the deleted side of the association.
			String tableName = metadata.getAssociationTableName(assoc);

			schema = new DataTableSchema(tableName);
			// Only the column for the side being deleted is added, so each row is matched by the
			// deleted object's id.
			schema.addColumn((isChild ? context.getChildColumn() : context.getParentColumn()), true);

			cache.putSchema(key, schema);
		}

		// Add the IDs of the deleted objects to the table. These values are needed to construct the where clause
		// to identify the specific row(s) in an association table.
		DataTable request = new DataTable(schema, StoreType.DELETE);
		int length = ids.size();
		for (int i = 0; i != length; i++)
		{
			Long id = ids.get(i);
			DataRow row = request.newRow();
			row.setValue(0, id);
			request.addRow(row);
		}

		return request;
	}
}
