/*
 * Assembles the tables of a retrieved data set into one result tree and returns the first table as
 * its root. Each later table is folded into its parent as extra columns, linked to its parent rows
 * as an association, or left alone if it has no parent. Associations hold either lists of child
 * identifiers or nested tables of child rows. Nested tables join the root in a shared result set,
 * which is prepared, finished and given per-row column access. Tables are handled in list order,
 * and linking may repoint the parent of tables still to come.
 */
package com.dravivo;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dravivo.connectionbus.ConnectionBusException;
import com.dravivo.connectionbus.ConnectionBusRuntimeException;
import com.dravivo.core.component.ICore;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataRow;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IGetRequest;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.meta.IMetaAssociation;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class ConnectionBusRetriever
{
	private final ILogNode logger;
	private final ICore core;

	public ConnectionBusRetriever(ICore core) {
		this.core = core;
		logger = core.getLogger("ConnectionBus_Retrieve");
	}
	
	/**
	 * Returns the first table after all later ones were merged or linked into it; an empty data
	 * set throws ConnectionBusRuntimeException. Only the root and the nested tables built by
	 * linkParentChild end up in resultTables, so only those are finished and get column access.
	 */
	public DataTable retrieve(IContext context, IGetRequest request, DataSet dataSet) throws ConnectionBusException {
		HashSet<DataTable> resultTables = new HashSet<DataTable>();
	
		List<DataTable> tables = dataSet.getTables();
		ListIterator<DataTable> tableIterator = tables.listIterator();
		DataTable rootTable;
		if(tableIterator.hasNext()) {
			rootTable = tableIterator.next();
			
			// Each table gets row names from its submetaobjectname column before merging or
			// linking; for a specialization, expandTableColumns then overwrites the parent rows'
			// names with the specialization table's name.
			applySubMetaObjectNames(rootTable);
			resultTables.add(rootTable);
	
			while(tableIterator.hasNext()) {
				DataTable table = tableIterator.next();

				applySubMetaObjectNames(table);
				
				if(table.isSpecialization()) {
					expandTableColumns(table);	
				}
				else {
					linkAssociations(resultTables, table, tables);
				}
			}
		}
		else {
			throw new ConnectionBusRuntimeException("DataSet MUST have at least one table");
		}
		finishTables(resultTables);
		applySecurity(context, request, resultTables);
		
		logger.trace(rootTable);
		
		return rootTable;
	}
	
	/**
	 * Sets each row's specific table name from the submetaobjectname column when the schema has
	 * one; null or empty values leave the row unchanged. getAccessRules later looks up the meta
	 * object by this name.
	 */
	private void applySubMetaObjectNames(DataTable table) {
		String name = "submetaobjectname";
		if(table.getTableSchema().hasColumn(name)) {
			int index = table.getTableSchema().getColumnIndex(name);
			for(IDataRow row : table) {
				String metaObjectName = (String)row.getValue(null, index);
				if (metaObjectName != null && !metaObjectName.equals(""))
				{
					row.setSpecificTableName(metaObjectName);
				}
			}
		}
	}
	
	// Merges the columns of a specialization table into its parent table as "<table>.<column>".
	private void expandTableColumns(DataTable table) throws ConnectionBusException {
		DataTable parentTable = table.getParentTable();
		TableSchema parentSchema = parentTable.getTableSchema();
		TableSchema schema = table.getTableSchema();
		String specificTableName = schema.getName();
		String attributePath = specificTableName + ".";
		List<ColumnSchema> columnSchemas = schema.getColumnSchemas();
		int cnt = columnSchemas.size();
		// Starts at 1, so column 0 is not copied. Each copied column is named "<table>.<column>",
		// e.g. "Invoice.Amount", and keeps its association references for applyAccessRights.
		for(int i=1;i<cnt;i++) {
			ColumnSchema columnSchema = columnSchemas.get(i);
			ColumnSchema mainColumnSchema = parentSchema.addColumn(attributePath + columnSchema.getName());
			mainColumnSchema.copyAssociations(columnSchema.getAssociations());
		}
		
		// The new columns were appended, so column i lands at mainCnt-cnt+i: a 5-column parent and
		// a 3-column specialization give mainCnt 7, and columns 1 and 2 go to 5 and 6.
		int mainCnt = parentSchema.getColumnCount();
		for(IDataRow row : table) {
			// Each specialization row is matched to the parent row with the same primary key.
			TableRow mainRow = parentTable.getRow((Object) row.getPrimaryKeyValue());
			mainRow.setSpecificTableName(specificTableName);
			for(int i=1;i<cnt;i++) {
				mainRow.copyValue((TableRow)row, i, mainCnt-cnt+i);
			}
		}
	}

	/**
	 * Resolves the association from the parent's meta object and picks one of three layouts: a
	 * table with a child table is a link table whose "parent" and "child" columns pair keys; a
	 * table with a link association name holds the child rows, whose keys sit in the parent's
	 * association column; any other table becomes identifier lists via attachAssociation.
	 */
	private void linkAssociations(HashSet<DataTable> resultTables, DataTable table, List<DataTable> tables) throws ConnectionBusException {
		DataTable parentTable = table.getParentTable();
		if(parentTable == null) {
			return;
		}
		String parentTableName = parentTable.getTableSchema().getName();
		IMetaObject parentMetaObject = MetaObjectLookup.findMetaObject(core, parentTableName);
		IMetaAssociation association = findAssociationFor(parentMetaObject, table);
		
		DataTable childTable = table.getChildTable();
        if(childTable != null) {
				linkParentChild(resultTables, table, "parent", "child", 
	        			parentTable, parentMetaObject, association, childTable, tables);	        		
        }
		else if(table.getLinkAssociationName() != null) {
			    // parentTable is both scanned and the parent, so each parent row pairs its own
			    // primary key with the child key in its association column.
			    String specialAliasName = parentTable.getTableSchema().getPrimaryKeyColumn().getName();
		        String specialParentColumn = specialAliasName;
		        String specialChildColumn = association.getName();
		        linkParentChild(resultTables, parentTable, specialParentColumn, specialChildColumn, 
		        			parentTable, parentMetaObject, association, table, tables);	        		
		}
		else {
			attachAssociation(parentTable, table, association);
		}
	}

	/**
	 * Searches by link association name if set, else by table name. A parent with sub objects has
	 * only those searched, first match winning; otherwise the parent itself is searched. No match
	 * throws ConnectionBusRuntimeException.
	 */
	private IMetaAssociation findAssociationFor(IMetaObject parentMetaObject, DataTable subTable) {
		IMetaAssociation association = null;
		
		TableSchema subTableSchema = subTable.getTableSchema();
		String subMetaObjectName;
		if (subTable.getLinkAssociationName() != null)
			subMetaObjectName = subTable.getLinkAssociationName();
		else
			subMetaObjectName = subTableSchema.getName();
		
		List<IMetaObject> parentMetaObjectList = parentMetaObject.getSubObjects();
		if (parentMetaObjectList.size() > 0)
		{
			for (IMetaObject parentMetaObjectListEntry : parentMetaObjectList)
			{
				association = findAssociationByName(parentMetaObjectListEntry, subMetaObjectName);
				if (association != null)
					break;
			}
		}
		else
		{
			association = findAssociationByName(parentMetaObject, subMetaObjectName);
		}
		if(association == null) {
			throw new ConnectionBusRuntimeException("No MetaAssociation found with name " + subMetaObjectName +
					" for object " + parentMetaObject.getName());
		
		}
		return association;
	}
	
	private IMetaAssociation findAssociationByName(IMetaObject metaObject, String name)
	{
		IMetaAssociation association = metaObject.getMetaAssociationParent(name);
		if (association == null)
		{
			association = MetaObjectLookup.findMetaAssociation(metaObject, name);
		}
		return association;
	}
	
	private void attachAssociation(DataTable parentTable, DataTable subTable, IMetaAssociation association) throws ConnectionBusException {
		addAssociationColumn(parentTable.getTableSchema(), association);
		fillAssociationRows(parentTable, subTable, association);
	}

	/**
	 * Adds the column only when missing, so a later table for the same association reuses it and
	 * its first reference.
	 */
	private void addAssociationColumn(TableSchema tableSchema, IMetaAssociation association) throws ConnectionBusException {
		String associationName = association.getName();
		ColumnSchema associationColumn = tableSchema.findColumn(associationName);
		if(associationColumn == null) {
			associationColumn = tableSchema.addColumn(associationName);
			AssociationReference associationReference = new AssociationReference(association);
			associationColumn.setAssociations(new AssociationReference[] {associationReference});
		}
	}
	
	/**
	 * Stores child identifiers in each parent row's association column, appending when a list is
	 * already there. Sub rows (parent 10, child 20), (10, 21), (11, 22) give row 10 identifiers 20
	 * and 21 and row 11 identifier 22; rows without children are untouched. Parent keys are cast
	 * to Long.
	 */
	private void fillAssociationRows(DataTable parentTable, DataTable subTable, IMetaAssociation association) {
	
		HashMap<Long, List<IDravivoIdentifier>> index = buildParentChildMap(subTable);
		ColumnSchema parentSchema = parentTable.getTableSchema().getPrimaryKeyColumn();
		String associationName = association.getName();
		
		for(IDataRow row : parentTable) {
			TableRow parentRow = (TableRow)row;
			Long mxId = (Long)row.getValue(null, parentSchema);
			List<IDravivoIdentifier> objects = index.get(mxId);
			if(objects != null && objects.size() > 0) {
				List<IDravivoIdentifier> associatedObjects = (List<IDravivoIdentifier>)parentRow.getValue(null, associationName);
				if(associatedObjects == null)
					parentRow.putValue(associationName, objects);						
				else
					associatedObjects.addAll(objects);
			}
		}
	}

	/**
	 * "parent" and "child" are read as Number and widened to long; each list keeps the sub table's
	 * row order.
	 */
	private HashMap<Long, List<IDravivoIdentifier>> buildParentChildMap(DataTable subTable) {
		HashMap<Long, List<IDravivoIdentifier>> index = Maps.newHashMap();
		for(IDataRow row : subTable) {
			Long parentId = ((Number)row.getValue(null, "parent")).longValue(); 
			List<IDravivoIdentifier> values;
			if(!index.containsKey(parentId)) {
				values = Lists.newArrayList();
				index.put(parentId, values);
			}
			else {
				values = index.get(parentId);
			}
			Long childId = ((Number)row.getValue(null, "child")).longValue();
			values.add(core.createDravivoIdentifier(childId));
		}
		return index;
	}
	
	/**
	 * Gathers, per parent key, the childTable rows paired with it in table into a read-only table
	 * that shares rather than owns them, and adds it to resultTables. Null child keys are skipped;
	 * a child key without a row is logged as an error and skipped. Each parent row with children
	 * then gets a nested table, or has the data merged into the table already in its association
	 * cell.
	 */
	private void linkParentChild(HashSet<DataTable> resultTables, DataTable table, String parentFieldName, String childFieldName, 
			DataTable parentTable, IMetaObject parentMetaObject, IMetaAssociation association, DataTable childTable, List<DataTable> allTables) throws ConnectionBusException {
		
		HashMap<Long, DataTable> index = Maps.newHashMap();
		
		TableSchema schema = childTable.getTableSchema();
		String associationName = association.getName();
		String childTableName = schema.getName();
		
		for(IDataRow row : table) {
			Object key = row.getValue(null, childFieldName);
			
			if(key == null) {
				continue;
			}
			
			Long child = ((Number)key).longValue();
			Long parent = ((Number)row.getValue(null, parentFieldName)).longValue();

			DataTable subTable = index.get(parent);
			if(subTable == null) {
				subTable = new DataTable(schema, AccessMode.READ);
				subTable.setOwnsRows(false);
				index.put(parent, subTable);
				if(!resultTables.contains(subTable)) {
					resultTables.add(subTable);
				}
			}

			TableRow childRow = childTable.getRow(child);
			if (childRow == null)
			{
				String message = String.format("The association '%s' of object '%s' with data store id '%d' refers to a non-existing object '%s' with data store id '%d'.", associationName, parentMetaObject.getName(), parent, childTableName, child);
				logger.error(message);
			}
			else
			{
				subTable.addRow(childRow);
			}
				
		}
		
		TableSchema parentTableSchema = parentTable.getTableSchema();
		boolean isAssociationAlreadyLinked = parentTableSchema.findColumn(associationName) != null;
		if(!isAssociationAlreadyLinked) {
			ColumnSchema associationColumn = parentTableSchema.addColumn(associationName);
			AssociationReference associationReference = new AssociationReference(association);
			associationColumn.setAssociations(new AssociationReference[] {associationReference});
		}
		
		ColumnSchema keySchema = parentTableSchema.getPrimaryKeyColumn();
		for(IDataRow row : parentTable) {
			TableRow parentRow = (TableRow)row;
			Long parentKey = (Long)row.getValue(null, keySchema);
			DataTable childRows = index.get(parentKey);
			
			if(childRows != null && childRows.getRowCount() > 0) {
				boolean associationTableExists = false;
				Object associationCell = null;
				if (isAssociationAlreadyLinked)
				{
					associationCell = parentRow.getValue(null, associationName);
					// Only a DataTable cell is merged into; an identifier list or null cell is
					// replaced by a fresh table.
					if (associationCell != null && associationCell instanceof DataTable)
						associationTableExists = true;
				}
				if(associationTableExists)
				{
					// Merge the child columns and access rules into the already linked association table
					DataTable associationTable = (DataTable)associationCell;
					TableSchema associationSchema = associationTable.getTableSchema();
					// Adds copies of the missing non-key child columns so the values copied below
					// have a place.
					for(ColumnSchema columnSchema : schema.getColumnSchemas()) {
						if (columnSchema.isPrimaryKey())
						{
							continue;
						}
						else {
							String name = columnSchema.getName();
							if(!associationSchema.hasColumn(name)) {
								associationSchema.addColumnSchema(columnSchema.copy());
							}
						}
					}
					// Rows are matched to childTable by primary key; unmatched rows keep their
					// values. Matched rows take every non-key value, and, if the child row has
					// rules, a new list of its rules followed by the existing ones.
					for(IDataRow associationRow : associationTable) {
						TableRow associationTableRow = (TableRow)associationRow;
						Object childPrimaryKey = associationRow.getPrimaryKeyValue();
						TableRow newRow = childTable.getRow(childPrimaryKey);
						
						if (newRow != null)
						{
						
						for(ColumnSchema columnSchema : schema.getColumnSchemas()) {
							if(!columnSchema.isPrimaryKey()) {
								associationTableRow.putValue(columnSchema.getName(), newRow.getValue(null, columnSchema));
							}
						}
	
							if (newRow.getAppliedAccessRules() != null)
							{
								List<EntityAccessRule> mergedSecurityRows = Lists.newArrayList(newRow.getAppliedAccessRules());
								if (associationTableRow.getAppliedAccessRules() != null)
								{
									mergedSecurityRows.addAll(associationTableRow.getAppliedAccessRules());
								}
								associationTableRow.setAppliedAccessRules(mergedSecurityRows);
							}
						}
					}
					
					// Tables still to come whose parent is childTable are repointed here, so they
					// link into the merged table.
					for(DataTable aTable : allTables) {
						if(aTable.getParentTable() == childTable) {
							aTable.setParentTable(associationTable);
						}
					}
				}
				else
				{
					parentRow.putValue(associationName, copyMatchingRows(childRows, childTable));
				}
			}
		}
	}
	
	/**
	 * Returns a read-only table sharing source's rows, in addLookup's row order: source keys 7 and
	 * 3 with addLookup ordered 3, 5, 7 give rows 3 then 7.
	 */
	private DataTable copyMatchingRows(DataTable source, DataTable addLookup) {
		DataTable result = new DataTable(source.getTableSchema(), AccessMode.READ);
		result.setOwnsRows(false);
		for(IDataRow row : addLookup) {
			TableRow copyRow = source.getRow((Object) row.getPrimaryKeyValue());
			if(copyRow != null) {
				result.addRow(copyRow);
			}
		}
		return result;
	}
	
	private void finishTables(HashSet<DataTable> resultTables) {
		for(DataTable table : resultTables) {
			table.prepare(core);
			table.finish(core);
		}
	}
	
	/**
	 * A sudo context sets no column access. A system session or a request with security disabled
	 * grants full access. Otherwise rules from getAccessRules are added to each row's existing
	 * rules and drive column access. Rows are marked when done and skipped if already marked, so a
	 * row shared by several tables is handled once.
	 */
	private void applySecurity(IContext context, IGetRequest request, HashSet<DataTable> resultTables) {
		if (context.isSudo())
		{
			return;
		}

		boolean fullAccessEnabled = context.getSession().isSystemSession() || request.isSecurityDisabled();
		HashMap<String, List<EntityAccessRule>> cachedAccessRules = new HashMap<String, List<EntityAccessRule>>();
		
		for(DataTable table : resultTables) {
			for(TableRow row : table.getRows()) {
				if (row.isSecurityApplied())
				{
					continue;
				}
				
				if (fullAccessEnabled) {
					grantFullAccess(row);
				}
				else {
					List<EntityAccessRule> appliedAccesses = getAccessRules(context, row, cachedAccessRules);
					List<EntityAccessRule> rights = row.getAppliedAccessRules();
					
					if (rights == null) {
						rights = appliedAccesses;
						// Such rows take the cached list itself, so rows of the same name share
						// one list.
						row.setAppliedAccessRules(rights);
					}
					else {
						rights.addAll(appliedAccesses);
					}
					
					applyAccessRights(row, rights);
				}
								
				row.setSecurityApplied(true);
			}
		}
	}
	
	// Columns without association references get no access, columns with an empty set get full access.
	private void applyAccessRights(TableRow row, List<EntityAccessRule> appliedAccesses) {
		
		TableSchema schema = row.getRowSchema();
		
		for(ColumnSchema column : schema.getColumnSchemas()) {
			Set<AssociationReference> associations = column.getAssociations();
			
			if (associations == null) {
				row.setColumnAccess(column.getIndex(), false, false);
			}
			else if (associations.size() == 0) {
				row.setColumnAccess(column.getIndex(), true, true);
			}
			else {
				// Readable only if every referenced association is readable under some rule,
				// likewise for writing: references a and b with one rule reading a and another
				// reading b are readable; none reading b makes the column unreadable.
				boolean allAssociationsAccessible = allAssociationsAccessible(associations, appliedAccesses);
				boolean allAssociationsWritable = allAssociationsWritable(associations, appliedAccesses);
				row.setColumnAccess(column.getIndex(), allAssociationsAccessible, allAssociationsWritable);
			}
		}
	}

	private void grantFullAccess(TableRow row) {
		TableSchema schema = row.getRowSchema();
		
		for(ColumnSchema column : schema.getColumnSchemas()) {
			row.setColumnAccess(column.getIndex(), true, true);
		}
	}
	
	private boolean allAssociationsAccessible(Set<AssociationReference> associations,
			List<EntityAccessRule> appliedAccesses) {
		for(AssociationReference association : associations) {
			if (!anyRoleCanRead(association.getAssociationName(), appliedAccesses)) {
				return false;
			}
		}
		return true;
	}

	private boolean anyRoleCanRead(String associationName, List<EntityAccessRule> appliedAccesses) {
		for(EntityAccessRule iAccess : appliedAccesses) {
			if (iAccess.canRead(associationName)) {
				return true;
			}
		}
		return false;
	}

	private boolean allAssociationsWritable(Set<AssociationReference> associations,
			List<EntityAccessRule> appliedAccesses) {
		for(AssociationReference association : associations) {
			if (!anyRoleCanWrite(association.getAssociationName(), appliedAccesses)) {
				return false;
			}
		}
		return true;
	}

	private boolean anyRoleCanWrite(String associationName, List<EntityAccessRule> appliedAccesses) {
		for(EntityAccessRule iAccess : appliedAccesses) {
			if (iAccess.canWrite(associationName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The first row seen for a name decides the cached rules for all rows of that name in this
	 * call. The meta object's rules, or none when null, are copied into a new list, then each
	 * non-key, non-primitive column no rule can read gets borrowed rules.
	 */
	private List<EntityAccessRule> getAccessRules(IContext context, TableRow row, HashMap<String, List<EntityAccessRule>> ruleCache) {
		String metaObjectName = row.getSpecificTableName();

		List<EntityAccessRule> foundAccesses = ruleCache.get(metaObjectName);
		if(foundAccesses != null) return foundAccesses;

		IMetaObject metaObject = MetaObjectLookup.findMetaObject(core, metaObjectName);
		List<EntityAccessRule> ruleSet = metaObject.getMetaObjectAccessesWithoutXPath(context);
		List<EntityAccessRule> appliedAccesses;
		if (ruleSet != null)
		{
			appliedAccesses = new ArrayList<EntityAccessRule>(ruleSet);
		}
		else
		{
			appliedAccesses = new ArrayList<EntityAccessRule>();
		}

		TableSchema schema = row.getRowSchema();
		for(ColumnSchema column : schema.getColumnSchemas()) {
			if (column.isPrimaryKey())
			{
				continue;
			}
			else if (column.getMetaPrimitive() != null) {
				continue; 
			}
			else
			{
				String associationName = column.getName();
				
				if (!anyRoleCanRead(associationName, appliedAccesses))
				{
					// Fall back on the access rules of the association's owning entity
					IMetaAssociation metaAssociation = MetaObjectLookup.findMetaAssociation(metaObject, associationName);
					// Borrowing needs an association found on the meta object whose owner is not
					// BOTH; its parent's rules are narrowed to this member, dropping any that
					// cannot read it.
					if (metaAssociation != null && !IMetaAssociation.AssociationOwner.BOTH.equals(metaAssociation.getOwner())) {
						List<EntityAccessRule> referredAccess = metaAssociation.getParent().getMetaObjectAccessesWithoutXPath(context);
						
						List<EntityAccessRule> retrievedAccesses = new ArrayList<EntityAccessRule>(referredAccess.size());
						for(EntityAccessRule rule : referredAccess) {
							EntityAccessRule retrievedRule = restrictRuleToMember(rule, associationName);
							if (retrievedRule != null) {
								retrievedAccesses.add(retrievedRule);
							}
						}
						appliedAccesses.addAll(retrievedAccesses);
					}
				}
			}
		}
		
		ruleCache.put(metaObjectName, appliedAccesses);
		
		return appliedAccesses;
	}

	/**
	 * Returns null if the rule cannot read memberName; otherwise a new rule with the same meta
	 * object, flags, constraint, roles and origin, plus memberName as readable, and writable only
	 * if the original can write it.
	 */
	private EntityAccessRule restrictRuleToMember(EntityAccessRule rule, String memberName) {
		EntityAccessRule retrievedRule = null;
		if (rule.canRead(memberName)) {
			retrievedRule = new EntityAccessRule(rule.getMetaObject(), rule.isAllowCreate(), rule.isAllowDelete(), rule.getXpathConstraint(), rule.getAllowedUserRoles());
			retrievedRule.addReadableMember(memberName);
			if (rule.canWrite(memberName)) {
				retrievedRule.addWritableMember(memberName);
			}
			retrievedRule.setOrigin(rule.getOrigin());
		}
		return retrievedRule;
	}
}
