/*
 * Turns objects of one meta object type into DataTable instances for a store. It builds a row
 * table for each level of the type's generalization chain, plus DELETE and CREATE tables for the
 * links of the associations each level declares as parent, skipping the System owner and changedBy
 * associations. buildRequests reads the data store metadata once and calls collectTables.
 * collectTables builds the level's table with createTable, fills it with fillRows, fills
 * association tables with fillAssociationRows, then recurses into the supertype and puts its
 * tables in front. Schemas are cached in the connection bus cache by name and shared with later
 * builders, while every DataTable and row is new.
 */
package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusImpl;
import com.dravivo.connectionbus.ConnectionBusRuntimeException;
import com.dravivo.core.component.ICore;
import com.dravivo.core.objectmanagement.member.DravivoBinary;
import com.dravivo.core.objectmanagement.member.DravivoObjectReference;
import com.dravivo.core.objectmanagement.member.DravivoObjectReferenceSet;
import com.dravivo.systemwideinterfaces.connectionbus.ConnectionBusException;
import com.dravivo.systemwideinterfaces.connectionbus.requests.StoreType;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.IDravivoObjectMember;
import com.dravivo.systemwideinterfaces.core.meta.IMetaAssociation;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Builder of instances of {@link DataTable}, based on objects and their associations by which can be used to store objects in the database as tables.
 */
public class StoreTableBuilder
{
    /**
     * Root type of the store; its name fills the type column at every level, and it is the object
     * the association tables and contexts are built for.
     */
    private final IMetaObject rootObject;
    /**
     * The same collection is walked once per level of the generalization chain, so every level's
     * table gets one row per object.
     */
    private final Collection<IDravivoObject> objects;
    private final ConnectionBusImpl connectionBus;
    /**
     * Taken from the connection bus, so schemas put here are reused by other builders sharing that
     * bus.
     */
    private final ConnectionBusCache schemaCache;
    private final IContext context;
    private final ICore core;
    
    /**
     * Construct a {@link StoreTableBuilder}.
     * 
     * @param context a {@link IContext} object.
     * @param storeObject a {@link IMetaObject} being stored as table.
     * @param objects a {@link Collection} of {@link IDravivoObject} objects to stored with the storeObject.
     * @param connectionBus {@link ConnectionBusImpl} object.
     */
    public StoreTableBuilder(IContext context, IMetaObject storeObject, Collection<IDravivoObject> objects, ConnectionBusImpl connectionBus)
    {
        this.rootObject = storeObject;
        this.objects = objects;
        this.connectionBus = connectionBus;
        this.core = connectionBus.getComponent().core();
        this.schemaCache = connectionBus.getConnectionBusCache();
        this.context = context;
    }
    
    /**
     * Start building the Store tables and rows based on objects to store including association links.
     * 
     * @return a {@link DataSetImpl} instance, containing a list of {@link IDataTable} objects.
     * @throws ConnectionBusException whenever there was an error while mapping the store objects to store tables.
     */
    public DataSetImpl buildRequests() throws ConnectionBusException
    {
        DataStoreMetadata metaData = connectionBus.getDataStore().getVersionInfo();
        // The root is passed twice: once as the fixed type for the type column and association
        // keys, and once as the level the recursion starts from.
        List<DataTable> storeTables = collectTables(this.rootObject, this.rootObject, this.objects, metaData);

        DataSetImpl dataSet = new DataSetImpl();
        dataSet.addTables(storeTables);
        return dataSet;
    }
    
    private List<DataTable> collectTables(IMetaObject rootObject, IMetaObject currentObject, Collection<IDravivoObject> storeList, DataStoreMetadata metaData) throws ConnectionBusException
    {
        DataTable table = createTable(metaData, currentObject);
        
        fillRows(metaData, rootObject, table, storeList);
        
        List<DataTable> resultTables = new ArrayList<DataTable>();
        resultTables.add(table);

        // getAssociations returns null when the level declares no parent associations, hence the
        // null check.
        List<AssociationTables> associationTables = getAssociations(currentObject);
        if (associationTables != null && associationTables.size() > 0) {
            // All objects are written into the association tables before they are added, so the
            // row count checks below leave out the ones that stayed empty.
            fillAssociationRows(metaData, associationTables, storeList);
            for (AssociationTables associationTable : associationTables) {
                // For each association the order is update, delete, create, so the two
                // DELETE-typed tables come before the CREATE table holding the new pairs.
                DataTable updateTable = associationTable.getUpdateTable();
                DataTable deleteTable = associationTable.getDeleteTable();
                DataTable createTable = associationTable.getCreateTable();
                
                if (updateTable != null && updateTable.getRowCount() > 0) {
                    resultTables.add(updateTable);
                }

                if (deleteTable != null && deleteTable.getRowCount() > 0) {
                    resultTables.add(deleteTable);
                }            
                
                if (createTable != null && createTable.getRowCount() > 0) {
                    resultTables.add(createTable);
                }            
            }
        }

        // If there is a supertype, collect the supertype tables first.
        IMetaObject superObject = currentObject.getSuperObject();
        if (superObject != null) {
            List<DataTable> superTables = collectTables(rootObject, superObject, storeList, metaData);
            // Inserting at index 0 puts supertype tables first: for a root C extending B extending
            // A, the list holds A's tables, then B's, then C's.
            resultTables.addAll(0, superTables);
        }
        return resultTables;
    }
    
    private void fillRows(DataStoreMetadata metaData, IMetaObject storeObject, DataTable table, Collection<IDravivoObject> storeList)
    {
        for (IDravivoObject object : storeList) {
            @SuppressWarnings("unchecked")
            List<DataColumnSchema> columns = table.getSchema().getColumnSchemas();
            DataRow row = table.newRow();
            
            boolean idColumnProcessed = false;
            for (DataColumnSchema column : columns) {
                String columnName = column.getName();
                
                Object value = null;
                if (!idColumnProcessed) {
                    IDravivoIdentifier id = object.getId();
                    value = id.toLong();
                    idColumnProcessed = true;
                } else if (columnName.equals(metaData.getTypeColumnName())) {
                    value = storeObject.getName();
                } else {
                    // Values are looked up by the column's member name, not its database alias,
                    // which createTable sets separately.
                    Object objectValue = object.getValue(context, columnName);
                    if (objectValue == null) {
                        value = null;
                    } else if (column.getMetaPrimitive() == null) { // Reference
                        value = ((IDravivoIdentifier) objectValue).toLong();
                    } else {
                        IMetaPrimitive primitive = column.getMetaPrimitive();
                        switch (primitive.getType()) {
                        case DateTime:
                            value = new java.sql.Timestamp((((Date) objectValue)).getTime());
                            break;
                        case Binary:
                            DravivoBinary blob = (DravivoBinary) object.getMember(context, columnName);
                            // A non-empty binary is passed as a stream with its length; an empty
                            // one keeps the value read from the object.
                            if (blob.getLength() > 0) {
                                value = new BinaryStream(blob.getValue(context), blob.getLength());
                            } else {
                                value = objectValue;
                            }
                            break;
                        default:
                            value = objectValue;
                            break;
                        }
                    }
                }
                row.setValueByColumn(column, value);
            }
            table.addRow(row);
        }
    }
    
    private void fillAssociationRows(DataStoreMetadata metaData, List<AssociationTables> tables, Collection<IDravivoObject> storeList) throws ConnectionBusException
    {
        
        // Objects form the outer loop and associations the inner one, so the lazily created tables
        // of one AssociationTables are shared by all objects and collect rows from each of them.
        for (IDravivoObject object : storeList) {
            for (AssociationTables associationTable : tables) {
                final IMetaAssociation association = associationTable.getAssociation();
                String tableName = metaData.getAssociationTableName(association);
                AssociationContext objectContext = new AssociationContext(core, metaData, association, rootObject);
                
                DataTable deleteTable = null;
                DataTable contentTable = null;
                DataTable createTable = resolveAssociationTable(metaData, associationTable, rootObject);
                
                String associationName = association.getName();
                
                IDravivoObjectMember member = object.getMember(context, associationName);
                long fromId = object.getId().toLong();
                if (member instanceof DravivoObjectReference) {
                    // 1-1 or 1-*
                    contentTable = resolveCreateTable(associationTable, tableName, objectContext, true);
                    // When both sides own the association, a second DELETE table, built from the
                    // target side through the reverse context, receives the new target's ID as its
                    // only value.
                    if (IMetaAssociation.AssociationOwner.BOTH.equals(association.getOwner())) {
                        boolean isReversed = rootObject.equals(objectContext.getObject());
                        AssociationContext reverseContext = new AssociationContext(core, metaData, association, objectContext.getObject(), isReversed);
                        deleteTable = resolveDeleteTable(associationTable, tableName, reverseContext, true);
                    }
                    
                    IDravivoIdentifier targetIdentifier = ((DravivoObjectReference) member).getValue(context);
                    
                    // For an empty reference, -1 is passed but skipToId keeps it from being set,
                    // so only the source-keyed delete row is added and no new pair is created.
                    if (targetIdentifier != null) {
                        addAssociationRow(contentTable, deleteTable, createTable, fromId, targetIdentifier, true);
                    } else {
                        // No target: add a row with -1 as target id.
                        addLinkRowIds(contentTable, fromId, -1, true);
                    }
                } else if (member instanceof DravivoObjectReferenceSet) {
                    // For a reference set, the update slot is a DELETE table with source and
                    // target columns, written one row per pair.
                    contentTable = resolveCreateTable(associationTable, tableName, objectContext, false);
                    DravivoObjectReferenceSet referenceSet = (DravivoObjectReferenceSet) member;
                    
                    Set<? extends IDravivoIdentifier> deleteIdentifiers = referenceSet.getRemovedIds();
                    for (IDravivoIdentifier targetIdentifierToDelete : deleteIdentifiers) {
                        addLinkRow(contentTable, fromId, targetIdentifierToDelete, false);
                    }
                    
                    // Added targets are written both to the DELETE table and to the create table,
                    // so each added pair sits in a table placed ahead of the create table in the
                    // result list; no target-side delete is used here.
                    Set<? extends IDravivoIdentifier> addedIdentifiers = referenceSet.getAddedIds();
                    for (IDravivoIdentifier targetIdentifier : addedIdentifiers) {
                        // No delete.
                        addAssociationRow(contentTable, null, createTable, fromId, targetIdentifier, false);
                    }
                } else {
                    // Any other member kind stops the whole build with a runtime exception.
                    throw new ConnectionBusRuntimeException("Associations of type '" + member.getClass() + "' aren't be supported.");
                }
            }
        }
    }
    
    private void addAssociationRow(DataTable table, DataTable deleteTable, DataTable createTable, long fromId, IDravivoIdentifier target, boolean skipToId)
    {
        // Writes the link row, then the target-keyed row when a delete table is given, then the
        // pair. For example, from 5 to 9 with skipToId true gives (5) in the content table, (9) in
        // the delete table and (5, 9) in the create table.
        long toId = target.toLong();
        addLinkRowIds(table, fromId, toId, skipToId);
        if (deleteTable != null) {
            addLinkRowIds(deleteTable, toId, -1, skipToId);
        }
        addPairRow(createTable, fromId, toId);
    }
    
    private void addLinkRow(DataTable deleteTable, long fromId, IDravivoIdentifier target, boolean skipToId)
    {
        long toId = target.toLong();
        addLinkRowIds(deleteTable, fromId, toId, skipToId);
    }

    private void addLinkRowIds(DataTable table, long fromId, long toId, boolean skipToId)
    {
        DataRow row = table.newRow();
        table.addRow(row);
        row.setValue(0, fromId);
        // skipToId must match the table's shape, because a one-column table has no index 1 to set.
        if (!skipToId) {
            row.setValue(1, toId);
        }
    }

    private void addPairRow(DataTable table, long objectId, long targetId)
    {
        DataRow row = table.newRow();
        table.addRow(row);
        row.setValue(0, objectId);
        row.setValue(1, targetId);
    }

    private DataTable createTable(DataStoreMetadata metaData, IMetaObject storeObject) throws ConnectionBusException
    {
        String objectName = storeObject.getName();
        // Schemas are cached by object name, so this block runs once per type for all builders
        // sharing the cache, and a caller that changes a returned table's schema changes it for
        // later tables too.
        DataTableSchema schema = schemaCache.getSchema(objectName);
        if (schema == null) {
            schema = new DataTableSchema(objectName);
            schema.setAlias(metaData.getTableAlias(storeObject));

            String idColumnName = metaData.getColumnName(storeObject.getName(), "id");
            // The ID column goes first because fillRows treats the first column as the ID.
            schema.addColumn(idColumnName, true);
            
            if (null == storeObject.getSuperObject()) {
                // System members are only added for the top-most object in a generalization chain.
                if (storeObject.hasOwnerAttr()) {
                    schema.addColumn("System.owner");
                }
                if (storeObject.hasChangedByAttr()) {
                    schema.addColumn("System.changedBy");
                }
            }

            // The type column is only added when the object has subtypes.
            if (storeObject.getSubObjects().size() > 0) {
                schema.addColumn(metaData.getTypeColumnName());
            }

            for (IMetaPrimitive metaPrimitive : storeObject.getNonVirtualDeclaredMetaPrimitives()) {
                if (IMetaPrimitive.PrimitiveType.Binary.equals(metaPrimitive.getType()) && storeObject.isFileDocument() && "Contents".equals(metaPrimitive.getName())) {
                    // Skip the binary 'Contents' attribute of a file document.
                    continue;
                }
                schema.addColumn(metaPrimitive);
            }
            
            for (DataColumnSchema columnSchema : schema.getColumnSchemas()) {
                String columnName = columnSchema.getName();
                // The other columns get their database name as alias; the ID column name already
                // comes from getColumnName.
                if (!columnName.equals(idColumnName) && !columnName.equals(metaData.getTypeColumnName())) {
                    // The ID and type columns keep their names.
                    columnName = metaData.getColumnName(storeObject.getName(), columnName);
                    columnSchema.setAlias(columnName);
                }
            }
            schemaCache.putSchema(objectName, schema);
        }

        // A new CREATE table over the shared schema is returned, so rows never carry over between
        // calls.
        return new DataTable(schema, StoreType.CREATE);
    }
    
    private List<AssociationTables> getAssociations(IMetaObject storeObject)
    {
        // Returns null when nothing is declared, and a possibly empty list when only the System
        // owner and changedBy associations are declared.
        Collection<? extends IMetaAssociation> storeAssociations = storeObject.getDeclaredMetaAssociationsParent();
        
        List<AssociationTables> retrieveAssociations = null;
        if (storeAssociations != null && storeAssociations.size() > 0) {
            retrieveAssociations = new ArrayList<AssociationTables>(storeAssociations.size());
            for (IMetaAssociation storeAssociation : storeAssociations) {
                String associationName = storeAssociation.getName();
                if (associationName.equals("System.changedBy") || associationName.equals("System.owner")) {
                    // System associations must be skipped.
                    continue;
                }
                retrieveAssociations.add(new AssociationTables(storeAssociation));
            }
        }
        return retrieveAssociations;
    }
    
    private DataTable resolveAssociationTable(DataStoreMetadata metaData, AssociationTables associationTable, IMetaObject deleteObject) throws ConnectionBusException
    {
        DataTable table = associationTable.getCreateTable();
        if (table == null) {
            IMetaAssociation association = associationTable.getAssociation();

            // Created once per AssociationTables and reused for every later object.
            table = createAssociationTable(metaData, association, deleteObject);
            associationTable.setCreateTable(table);
        }
        return table;
    }
    
    protected DataTable createAssociationTable(DataStoreMetadata metaData, IMetaAssociation association, IMetaObject deleteObject) throws ConnectionBusException
    {
        AssociationContext objectContext = new AssociationContext(core, metaData, association, deleteObject);
        // The cache key joins the association and object names with '&', so association L on
        // object M gives "L&M", and the same association seen from different objects gets separate
        // schemas.
        String schemaName = association.getName() + '&' + deleteObject.getName();
        
        DataTableSchema associationSchema = schemaCache.getSchema(schemaName);
        if (associationSchema == null) {
            associationSchema = new DataTableSchema(association.getName());
            associationSchema.setAlias(metaData.getAssociationTableName(association));
            // Source comes first and target second, the order in which addPairRow writes its two
            // values.
            associationSchema.setReadOnly(true);
            associationSchema.addColumn(objectContext.getSourceColumnName());
            associationSchema.addColumn(objectContext.getTargetColumnName());

            schemaCache.putSchema(schemaName, associationSchema);
        }

        DataTable associationTable = new DataTable(associationSchema, StoreType.CREATE);
        // The physical table name comes from the table alias of the object the association context
        // resolves to.
        associationTable.setSpecificTableName(metaData.getTableAlias(objectContext.getObject()));
        return associationTable;
    }

    private DataTable resolveCreateTable(AssociationTables associationTable, String tableName, AssociationContext objectContext, boolean skipToId) throws ConnectionBusException
    {
        DataTable table = associationTable.getUpdateTable();
        if (table == null) {
            table = createDeleteTable(tableName, objectContext, skipToId);
            associationTable.setUpdateTable(table);
        }
        return table;
    }
    
    private DataTable resolveDeleteTable(AssociationTables associationTable, String tableName, AssociationContext contentContext, boolean skipToId) throws ConnectionBusException
    {
        DataTable table = associationTable.getDeleteTable();
        if (table == null) {
            table = createDeleteTable(tableName, contentContext, skipToId);
            associationTable.setDeleteTable(table);
        }
        return table;
    }
    
    private DataTable createDeleteTable(String tableName, AssociationContext contentContext, boolean skipToId) throws ConnectionBusException
    {

        // These schemas are not cached; they are named after the association table and have one or
        // two columns depending on skipToId.
        DataTableSchema associationSchema = new DataTableSchema(tableName);
        associationSchema.addColumn(contentContext.getSourceColumnName());
        if (!skipToId) {
            associationSchema.addColumn(contentContext.getTargetColumnName());
        }
        return new DataTable(associationSchema, StoreType.DELETE);
    }

    /**
     * Container for the association tables, linked with the store object.
     */
    class AssociationTables
    {
        /**
         * Each table starts null and is set on first use, so a null slot means no object needed
         * that table.
         */
        private final IMetaAssociation association;
        private DataTable createTable;
        private DataTable updateTable;
        private DataTable deleteTable;
        
        /**
         * Construct an {@link AssociationTables} object. 
         * 
         * @param association a {@link IMetaAssociation} instance.
         */
        public AssociationTables(IMetaAssociation association)
        {
            this.association = association;
        }

        public final IMetaAssociation getAssociation()
        {
            return association;
        }

        public final DataTable getCreateTable()
        {
            return createTable;
        }

        public void setCreateTable(DataTable createTable)
        {
            this.createTable = createTable;
        }

        public DataTable getUpdateTable()
        {
            return updateTable;
        }

        public void setUpdateTable(DataTable updateTable)
        {
            this.updateTable = updateTable;
        }

        public DataTable getDeleteTable()
        {
            return deleteTable;
        }

        public void setDeleteTable(DataTable deleteTable)
        {
            this.deleteTable = deleteTable;
        }

    }

}
