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

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.MultiValueMap;
import org.apache.commons.lang3.StringUtils;

/**
 * Groups the changed members by their parent object, and then builds change request data tables.
 * 
 * @see IDravivoObject#getChangedMembers
 */
public class ChangeRequestBuilder {
    private final IMetaObject metaObject;
    private final Collection<IDravivoObject> changedObjects;
    private final ConnectionBusImpl connectionBus;
    private final IContext context;
    private final ICore core;

    /**
     * The core is looked up once from the connection bus component; the context given here is used
     * for every member value read.
     */
    public ChangeRequestBuilder(IContext context, IMetaObject metaObject, Collection<IDravivoObject> changedObjects,
            ConnectionBusImpl connectionBus) {
        this.metaObject = metaObject;
        this.changedObjects = changedObjects;
        this.connectionBus = connectionBus;
        this.core = connectionBus.getComponent().core();
        this.context = context;
    }

    /**
     * Builds one data set for all changed objects, sharing a single version-info lookup. For each
     * object it adds one update table per parent meta object of its changed attributes, plus the
     * delete and insert tables of each changed association. An empty collection yields an empty
     * data set.
     */
    public DataSetImpl buildChanges() throws ConnectionBusException {
        // Start off with the necessary globals
        DataStoreMetadata metadata = connectionBus.getDataStore().getVersionInfo();
        DataSetImpl dataSet = new DataSetImpl();

        // Check the individual objects
        for (IDravivoObject obj : changedObjects) {
            // Only members changed in this context are considered, so an object with no changes
            // adds no tables.
            List<? extends IDravivoObjectMember<?>> changedMembers = obj.getChangedMembers(context);
            // Members are classified against the builder's meta object, not the object's own meta
            // object.
            MemberGroups memberGroups = classifyMembers(metaObject, changedMembers);

            // Check 'singular' (non-association) fields
            Set<Map.Entry<IMetaObject, Object>> primitiveEntries = memberGroups.getPrimitiveEntries();
            // Null when the object had no changed attributes and no System.changedBy or
            // System.owner change, because the group map is only created on first use.
            if (primitiveEntries != null) {
                for (Map.Entry<IMetaObject, Object> entry : primitiveEntries) {
                    // MultiValueMap keeps every value as a collection. The cast holds because only
                    // MemberEntry values are put into it.
                    @SuppressWarnings("unchecked")
                    Collection<MemberEntry> members = (Collection<MemberEntry>) entry.getValue();

                    // An inherited attribute is grouped under the entity that declares it. So an
                    // object with changes in its own and a generalization's attributes gets one
                    // update table per entity, all keyed by the same id.
                    DataTable table = buildUpdateRequest(obj, entry.getKey(), members, metadata);
                    dataSet.addTables(new DataTable[] { table });
                }
            }

            // Handle association changes (other than System.changedBy and System.owner)
            Set<Map.Entry<IMetaAssociation, IDravivoObjectMember<?>>> refEntries = memberGroups.getReferenceEntries();
            if (refEntries != null) {
                for (Map.Entry<IMetaAssociation, IDravivoObjectMember<?>> entry : refEntries) {
                    DataTable[] dataTables = buildAssociationChanges(metaObject, obj, entry.getKey(), entry.getValue(),
                            metadata);

                    // Associations whose tables received no rows add nothing to the data set.
                    if (dataTables.length > 0) {
                        dataSet.addTables(dataTables);
                    }
                }
            }
        }

        return dataSet;
    }

    /**
     * Builds association changes. Delete and insert tables are built for the association table; only tables that
     * received rows are returned.<br>
     * A reference deletes the owner's current link (owner) and, if both sides own the association, the referenced
     * object's link as well (reference). The new link is added to the insert table.<br>
     * A reference set deletes the removed and added links (owner, reference) and inserts the added ones.
     * 
     * @throws ConnectionBusException
     */
    private DataTable[] buildAssociationChanges(IMetaObject metaObject, IDravivoObject object,
            IMetaAssociation association, IDravivoObjectMember<?> commonMember, DataStoreMetadata metadata)
                    throws ConnectionBusException {
        DataTable deleteRequest;
        DataTable deleteRequest2 = null;
        DataTable insertRequest;

        // This id is the owner value in every delete and insert row built below.
        long currentObjectId = object.getId().toLong();

        String tableName = metadata.getAssociationTableName(association);
        AssociationContext ctx = new AssociationContext(core, metadata, association, metaObject);

        DataTableSchema schema = new DataTableSchema(tableName);
        schema.setReadOnly(true);
        schema.addColumn(ctx.getOwnerColumnName());
        schema.addColumn(ctx.getReferenceColumnName());

        // By default, create an insert request on the insert query
        insertRequest = new DataTable(schema, StoreType.CREATE);
        insertRequest.setTableName(tableName);

        // A single reference replaces whatever the owner linked to before. The delete table
        // therefore has only the owner column and matches every existing link of this owner.
        if (commonMember instanceof DravivoObjectReference) {
            deleteRequest = buildDeleteRequest(tableName, ctx, true);
            // In the case of UniqueReference, there could be a value in the database already

            if (IMetaAssociation.AssociationOwner.BOTH.equals(association.getOwner())) {
                // Bi-ownership, also clear the target
                boolean inverted = metaObject.equals(ctx.getTargetObject());
                ctx = new AssociationContext(core, metadata, association, ctx.getTargetObject(), inverted);

                // reference also exists as owner, so any references should be removed as well
                deleteRequest2 = buildDeleteRequest(tableName, ctx, true);
            }

            // A null identifier means the reference was cleared.
            IDravivoIdentifier ref = ((DravivoObjectReference) commonMember).getValue(context);
            if (ref != null) {
                // Replace the old link by owner, reference
                addAssociationRows(deleteRequest, deleteRequest2, insertRequest, currentObjectId, ref, true);
            } else {
                // No reference: only delete the owner's current link
                addRowForIds(deleteRequest, currentObjectId, -1, true);
            }
        } else if (commonMember instanceof DravivoObjectReferenceSet) {
            // Multiple references, unlike UniqueReference this does not mean a removal of older links
            deleteRequest = buildDeleteRequest(tableName, ctx, false);

            DravivoObjectReferenceSet dravivoObjectReferenceSet = (DravivoObjectReferenceSet) commonMember;

            // Remove list
            for (IDravivoIdentifier objectId : dravivoObjectReferenceSet.getRemovedIds()) {
                addRemovedRow(deleteRequest, currentObjectId, objectId, false);
            }

            // Add these entries to the 'create' list
            for (IDravivoIdentifier objectId : dravivoObjectReferenceSet.getAddedIds()) {
                // Each added pair also gets a delete row for the same pair before the insert, so
                // adding a link that already exists does not leave it twice.
                addAssociationRows(deleteRequest, null, insertRequest, currentObjectId, objectId, false);
            }
        } else {
            // Only DravivoObjectReference and DravivoObjectReferenceSet members are handled; any
            // other member type ends the whole build.
            throw new ConnectionBusRuntimeException(
                    "Associations of type '" + commonMember.getClass() + "' aren't be supported.");
        }

        // The order is delete, second delete, then insert. A pair that is both deleted and
        // inserted relies on that order being kept.
        List<DataTable> returnValues = new ArrayList<>();
        if (deleteRequest != null && deleteRequest.getRowCount() > 0) {
            returnValues.add(deleteRequest);
        }
        if (deleteRequest2 != null && deleteRequest2.getRowCount() > 0) {
            returnValues.add(deleteRequest2);
        }
        if (insertRequest.getRowCount() > 0) {
            returnValues.add(insertRequest);
        }

        // Returns an empty array when no table received a row.
        return returnValues.toArray(new DataTable[returnValues.size()]);
    }

    /**
     * With singleColumn true the schema has only the owner column, so each row matches all links
     * of that owner.
     */
    private DataTable buildDeleteRequest(String tableName, AssociationContext ctx, boolean singleColumn)
            throws ConnectionBusException {
        DataTableSchema schema = new DataTableSchema(tableName);
        schema.addColumn(ctx.getOwnerColumnName());

        if (!singleColumn) {
            schema.addColumn(ctx.getReferenceColumnName());
        }

        return new DataTable(schema, StoreType.DELETE);
    }

    /**
     * deleteRequest2 is only non-null in the single-reference case, where singleColumn is true.
     * Its row is keyed by the referenced id and clears that object's existing link.
     */
    private void addAssociationRows(DataTable deleteRequest, DataTable deleteRequest2, DataTable insertRequest, long id,
            IDravivoIdentifier objId, boolean singleColumn) {
        long refId = objId.toLong();
        addRowForIds(deleteRequest, id, refId, singleColumn);

        // Second delete request (may be absent)
        if (deleteRequest2 != null) {
            addRowForIds(deleteRequest2, refId, -1, singleColumn);
        }

        // Finally also add this link to the insert request for the association table itself
        addLinkRow(insertRequest, id, refId);
    }

    private void addRemovedRow(DataTable deleteRequest, long id, IDravivoIdentifier objId, boolean singleColumn) {
        long refId = objId.toLong();
        addRowForIds(deleteRequest, id, refId, singleColumn);
    }

    /**
     * The row is added to the table before its values are set. refId is written only for
     * two-column tables, so callers pass -1 when it is unused.
     */
    private void addRowForIds(DataTable table, long id, long refId, boolean singleColumn) {
        DataRow dataRow = table.newRow();
        table.addRow(dataRow);

        // Owner ID
        dataRow.setValue(0, Long.valueOf(id));

        // Reference ID (may not be present)
        if (!singleColumn) {
            dataRow.setValue(1, Long.valueOf(refId));
        }
    }

    private void addLinkRow(DataTable table, long id, long refId) {
        DataRow dataRow = table.newRow();
        table.addRow(dataRow);

        // Field 0 is owner, field 1 is reference
        dataRow.setValue(0, Long.valueOf(id));
        dataRow.setValue(1, Long.valueOf(refId));
    }

    /**
     * Produces a one-row update table: the id key column first, then one column per changed member
     * in iteration order. List values add no column.
     */
    private DataTable buildUpdateRequest(IDravivoObject obj, IMetaObject metaObject, Collection<MemberEntry> members,
            DataStoreMetadata metadata) throws ConnectionBusException {
        String tableName = metadata.getTableName(metaObject);
        DataTableSchema schema = new DataTableSchema(tableName);
        schema.setDescription(metaObject.getName());
        DataTable table = new DataTable(schema, StoreType.UPDATE);

        DataRow dataRow = table.newRow();
        table.addRow(dataRow);

        // The ID of the object
        DataColumnSchema idCol = schema.addColumn(metadata.getColumnName(metaObject.getName(), "id"), true);
        dataRow.setValueByColumn(idCol, Long.valueOf(obj.getId().toLong()));

        Object value;
        boolean hasValue;
        for (MemberEntry memberEntry : members) {
            IDravivoObjectMember<?> member = memberEntry.getMember();
            IMetaPrimitive metaPrim = memberEntry.getPrimitive();

            String colName;
            if (metaPrim != null) {
                colName = metadata.getColumnName(metaPrim);
            } else {
                // System.changedBy or System.owner
                colName = metadata.getReferenceColumnName(memberEntry.getAssociation());
            }

            value = member.getValue(context);
            hasValue = true;

            // Convert values that are not stored as they are
            if (value instanceof Date) {
                Date date = (Date) value;
                value = new Timestamp(date.getTime());
            } else if (value instanceof HashSet<?>) {
                HashSet<?> enumSet = (HashSet<?>) value;
                value = StringUtils.join(enumSet.toArray(new String[enumSet.size()]), ';');
            } else if (value instanceof IDravivoIdentifier) {
                // System.changedBy and System.owner are stored as the referenced object's long id.
                value = ((IDravivoIdentifier) value).toLong();
            } else if (value instanceof List<?>) {
                // Lists are not stored
                hasValue = false;
            } else if (value instanceof InputStream) {
                // An InputStream value is expected only from a DravivoBinary member. A non-empty
                // binary is wrapped together with its length; a length of 0 leaves the value as
                // read.
                DravivoBinary binField = (DravivoBinary) member;
                if (binField.getLength() > 0L) {
                    value = new BinaryStream(binField.getValue(context), binField.getLength());
                }
            }

            if (hasValue) {
                DataColumnSchema col = schema.addColumn(colName);
                // metaPrim is null for System.changedBy and System.owner columns.
                col.setMetaPrimitive(metaPrim);
                dataRow.setValueByColumn(col, value);
            }
        }

        return table;
    }

    /**
     * This inner class groups the members by their (direct) parent; association members other than System.changedBy
     * and System.owner are kept separately.
     */
    class MemberGroups {
        private MultiValueMap<IMetaObject, MemberEntry> membersByParent;
        private HashMap<IMetaAssociation, IDravivoObjectMember<?>> referenceMembers;

        public void addPrimitiveMember(IMetaPrimitive metaPrim, IDravivoObjectMember<?> member) {
            if (membersByParent == null) {
                membersByParent = new MultiValueMap<>();
            }

            MemberEntry memberEntry = new MemberEntry(metaPrim, member);
            // Keyed by the declaring entity, which can be a generalization of the object's entity.
            membersByParent.put(metaPrim.getParent(), memberEntry);
        }

        public void addAssociationMember(IMetaAssociation metaAssociation, IDravivoObjectMember<?> member) {
            if (membersByParent == null) {
                membersByParent = new MultiValueMap<>();
            }

            MemberEntry memberEntry = new MemberEntry(metaAssociation, member);
            // System.changedBy and System.owner are grouped with attributes because they are
            // written as columns of the entity table.
            membersByParent.put(metaAssociation.getParent(), memberEntry);
        }

        public void addReferenceMember(IMetaAssociation metaAssociation, IDravivoObjectMember<?> ref) {
            if (referenceMembers == null) {
                referenceMembers = new HashMap<>();
            }

            // One member per association; a second member for the same association replaces the
            // first.
            referenceMembers.put(metaAssociation, ref);
        }

        public Set<Map.Entry<IMetaObject, Object>> getPrimitiveEntries() {
            if (membersByParent == null) {
                return null;
            }

            // The double cast exposes each value as Object; callers cast it back to a collection
            // of MemberEntry.
            return (Set<Map.Entry<IMetaObject, Object>>) (Set<?>) this.membersByParent.entrySet();
        }

        public Set<Map.Entry<IMetaAssociation, IDravivoObjectMember<?>>> getReferenceEntries() {
            if (referenceMembers == null) {
                return null;
            }

            return referenceMembers.entrySet();
        }
    }

    /**
     * The value of a MemberGroup entry, part of a MemberGroups object.
     */
    class MemberEntry {
        private IMetaPrimitive primitive;
        private final IDravivoObjectMember<?> member;
        private IMetaAssociation association;

        public MemberEntry(IMetaPrimitive primitive, IDravivoObjectMember<?> member) {
            this.primitive = primitive;
            this.member = member;
        }

        public MemberEntry(IMetaAssociation association, IDravivoObjectMember<?> member) {
            this.association = association;
            this.member = member;
        }

        public final IDravivoObjectMember<?> getMember() {
            return member;
        }

        public final IMetaPrimitive getPrimitive() {
            return primitive;
        }

        public final IMetaAssociation getAssociation() {
            return association;
        }
    }

    /**
     * Discriminates members into primitive and reference values. This method also ignores contents of file documents.
     * 
     * @throws ConnectionBusRuntimeException
     *             member for which no meta primitive is found, and no association exists for it either
     */
    private MemberGroups classifyMembers(IMetaObject metaObj, List<? extends IDravivoObjectMember<?>> changedMembers) {
        MemberGroups groups = new MemberGroups();

        for (IDravivoObjectMember<?> member : changedMembers) {
            String memberName = member.getName();
            IMetaPrimitive metaPrim = metaObj.getMetaPrimitive(memberName);

            // Ignore file document contents
            if (metaPrim != null) {
                if (IMetaPrimitive.PrimitiveType.Binary.equals(metaPrim.getType())) {
                    if (metaObj.isFileDocument() && "Contents".equals(metaPrim.getName())) {
                        continue;
                    }
                }

                groups.addPrimitiveMember(metaPrim, member);
            } else {
                // A reference member typically doesn't have a metaPrim
                IMetaAssociation metaAssociation = metaObj.getMetaAssociationParent(memberName);

                if (metaAssociation != null) {
                    // These two associations are stored as columns of the entity table instead of
                    // through an association table.
                    if (!memberName.equals("System.changedBy") && !memberName.equals("System.owner")) {
                        groups.addReferenceMember(metaAssociation, member);
                    } else {
                        groups.addAssociationMember(metaAssociation, member);
                    }
                } else {
                    // A member that is neither an attribute nor part of an association stops the
                    // whole classification.
                    throw new ConnectionBusRuntimeException(
                            "Object '" + metaObj.getName() + "' doesn't have member '" + memberName + "'.");
                }
            }
        }

        return groups;
    }
}
