package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusImpl;
import com.dravivo.core.component.ICore;
import com.dravivo.systemwideinterfaces.connectionbus.ConnectionBusException;
import com.dravivo.systemwideinterfaces.connectionbus.requests.StoreType;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IStoreRequest;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.meta.IMetaAssociation;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Stores multiple association links between two objects.
 */
public class AssociationStoreWriter
{
    private final ConnectionBusImpl connectionBus;
    private final ICore core;
    
    /**
     * Construct a {@link AssociationStoreWriter}.
     * 
     * @param core a {@link ICore} instance.
     * @param connectionBus a {@link ConnectionBusImpl} instance. 
     */
    public AssociationStoreWriter(ICore core, ConnectionBusImpl connectionBus)
    {
        this.core = core;
        this.connectionBus = connectionBus;
    }
    
    /**
     * Store multiple associations between two objects.
     * 
     * @param context Optional instance of {@link IContext}, defining the context in which the store needs to be executed.
     * @param associationName the name of the association.
     * @param associations a {@link Map} containing multiple (fromId, toIds) entries.
     * @throws ConnectionBusException
     */
    public void storeAssociations(IContext context, String associationName, Map<Long,? extends Collection<Long>> associations) throws ConnectionBusException
    {
        // An empty map returns before any metadata lookup or store call.
        if (associations.size() == 0) {
            return;
        }
        
        final IMetaAssociation association = core.getMetaAssociation(associationName);
        final IMetaObject parent = association.getParent();
        
        // The builder gets an empty object list because it is used here only to create the
        // association table.
        StoreTableBuilder storeTableBuilder = new StoreTableBuilder(context, parent, new ArrayList<IDravivoObject>(), connectionBus);
        // Column 0 of this table is the source id and column 1 the target id, matching the
        // setValue indexes below.
        DataTable table = storeTableBuilder.createAssociationTable(connectionBus.getDataStore().getVersionInfo(), association, parent);
        // The schema takes its effective name before the data set is stored.
        table.getSchema().setName(table.getSchema().getEffectiveName());
        
        for(Entry<Long, ? extends Collection<Long>> entry : associations.entrySet()) {
            long fromId = entry.getKey();
            IDravivoIdentifier from = core.createDravivoIdentifier(fromId);
            // Each (from, to) pair gives one row, and a key with an empty collection adds none.
            // For example, {5 -> [7, 8]} gives rows (5, 7) and (5, 8).
            for (long toId : entry.getValue()) {
                IDravivoIdentifier to = core.createDravivoIdentifier(toId);
                
                DataRow row = table.newRow();
                row.setValue(0, from.toLong());
                row.setValue(1, to.toLong());
                table.addRow(row);
            }
        }
        
        DataSetImpl dataSet = new DataSetImpl();
        dataSet.addTables(new DataTable[] { table });

        IStoreRequest storeRequest = connectionBus.createStoreRequest(null);
        connectionBus.getDataStore().store(context, storeRequest, dataSet);
    }
    
    /**
     * Update multiple associations from one object link with a new object link.
     * 
     * @param context Optional instance of {@link IContext}, defining the context in which the store needs to be executed.
     * @param associationName the name of the association.
     * @param associations a {@link Map} containing multiple (fromId, toId) entries.
     * @throws ConnectionBusException
     */
    public void updateAssociations(IContext context, String associationName, Map<Long,Long> associations) throws ConnectionBusException
    {
        // An empty map returns before any store call.
        if (associations.size() == 0) {
            return;
        }
        
        final JdbcDataStore dataStore = connectionBus.getDataStore();
        final DataStoreMetadata metaData = dataStore.getVersionInfo();
        
        final IMetaAssociation association = core.getMetaAssociation(associationName);
        final IMetaObject parent = association.getParent();
        
        StoreTableBuilder storeTableBuilder = new StoreTableBuilder(context, parent, new ArrayList<IDravivoObject>(), connectionBus);
        DataTable table = storeTableBuilder.createAssociationTable(metaData, association, parent);
        table.getSchema().setName(table.getSchema().getEffectiveName());
        // This replaces the CREATE type given by createAssociationTable, so these rows are stored
        // as updates.
        table.setStoreType(StoreType.UPDATE);
        
        // There is one row per entry, so each from id has exactly one target. For example, {5 ->
        // 9} gives the row (5, 9).
        for(Entry<Long, Long> entry : associations.entrySet()) {
            long fromId = entry.getKey();
            IDravivoIdentifier from = core.createDravivoIdentifier(fromId);
            long toId = entry.getValue();
            IDravivoIdentifier to = core.createDravivoIdentifier(toId);

            DataRow row = table.newRow();
            row.setValue(0, from.toLong());
            row.setValue(1, to.toLong());
            table.addRow(row);
        }
        
        DataSetImpl dataSet = new DataSetImpl();
        dataSet.addTables(new DataTable[] { table });

        IStoreRequest storeRequest = connectionBus.createStoreRequest(null);
        dataStore.store(context, storeRequest, dataSet);
    }

}
