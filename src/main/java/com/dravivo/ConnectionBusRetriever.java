/*
 * Turns the tables of a fetched data set into one nested result and then sets per-column access on
 * its rows. retrieve treats the first table as the root and walks the rest in list order. A
 * flattened table has its columns merged into its parent's rows. Any other table with a parent is
 * attached through a meta-association, either as per-parent child tables stored in parent rows or
 * as lists of identifiers. The root and the per-parent tables built along the way form one set,
 * which finalizeTables and then applyAccessSecurity process before the root is returned.
 */
package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusRuntimeException;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumnInfo;
import com.dravivo.core.component.ICore;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.connectionbus.ConnectionBusException;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataRow;
import com.dravivo.systemwideinterfaces.connectionbus.requests.StoreType;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IGetRequest;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.meta.IMetaAssociation;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObjectAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class ConnectionBusRetriever
{
	/**
	 * Logs under the ConnectionBus_Retrieve node: the final root-table trace and association rows
	 * that point at a missing object.
	 */
	private final ILogNode logger;
	/**
	 * Supplies the logger, meta-object lookups, identifier creation and the core given to each
	 * finalized table.
	 */
	private final ICore core;

	public ConnectionBusRetriever(ICore core)
	{
		this.core = core;
		this.logger = core.getLogger("ConnectionBus_Retrieve");
	}

	/**
	 * Requires at least one table, and list order matters because each table is merged or attached
	 * into a parent that earlier steps may already have changed. The root is never merged or
	 * attached itself.
	 */
	public DataTable retrieve(IContext context, IGetRequest request, DataSetImpl dataSet) throws ConnectionBusException
	{
		HashSet<DataTable> tables = new HashSet<DataTable>();
		List<DataTable> listOfTables = dataSet.getTables();
		ListIterator<DataTable> tableIterator = listOfTables.listIterator();

		if (!tableIterator.hasNext())
			throw new ConnectionBusRuntimeException("DataSet MUST have at least one table");

		DataTable rootTable = tableIterator.next();
		applySubMetaObjectNames(rootTable);
		tables.add(rootTable);
		while (tableIterator.hasNext())
		{
			DataTable currentTable = tableIterator.next();
      applySubMetaObjectNames(currentTable);

			// Flattening is checked first, so a flattened table is merged even though it also has
			// a parent. A table that is neither flattened nor has a parent is left out.
			if (currentTable.isFlattened())
			{
				mergeTableIntoParent(currentTable);
			}
			else if (hasParentTable(currentTable))
			{
				//Note: currenttable is past in for because it hold the association
				resolveAssociation(tables, currentTable, listOfTables);
			}
		}

		// Only the root and the tables made by buildChildTables are in the set, so these two steps
		// touch only their rows.
		finalizeTables(tables);
		applyAccessSecurity(context, request, tables);
		logger.trace(rootTable);
		return rootTable;
	}


  private boolean hasParentTable(DataTable table)
  {
    if (table.getParentTable() != null)
      return true;

    return false;
  }

  /**
   * When the schema has a submetaobjectname column, each row with a non-empty value there takes it
   * as its specific table name, which getAccessesForTable later uses to pick the meta object. Rows
   * with null or empty values keep their name.
   */
  private void applySubMetaObjectNames(DataTable table)
  {
    String rowsContainSubMetaObjectName = "submetaobjectname";
    if (!table.getSchema().hasColumn(rowsContainSubMetaObjectName))
      return;

    int columnIndexOfSubMetaObjectName = table.getSchema().getColumnIndex(rowsContainSubMetaObjectName);

    for (Iterator<? extends IDataRow> iter = table.iterator(); iter.hasNext();) {
      IDataRow currentRow = iter.next();
      String subMetaObjectName  = (String) currentRow.getValue(null, columnIndexOfSubMetaObjectName);
      if (subMetaObjectName != null && !subMetaObjectName.equals("")) currentRow.setSpecificTableName(subMetaObjectName);
    }
  }


	/**
	 * Copies every column of the flattened table except column 0 into the parent under the name
	 * "schema name + dot + column name", then fills those columns in the parent row that has the
	 * same primary key value.
	 */
	private void mergeTableIntoParent(DataTable table) throws ConnectionBusException
	{
		DataTable parentTable = table.getParentTable();
		DataTableSchema parentTableSchema = parentTable.getSchema();
		DataTableSchema currentTableSchema = table.getSchema();

		// first rename all columns and copy them to the parent table
		String prefix = currentTableSchema.getName() + ".";
		List<DataColumnSchema> flatTableColumns = currentTableSchema.getColumnSchemas();
		int N = flatTableColumns.size();
		for (int j = 1; j < N; j++)
		{
			DataColumnSchema col = flatTableColumns.get(j);
			DataColumnSchema ourColumn = parentTableSchema.addColumn(prefix + col.getName());
			ourColumn.setSelectColumnInfos(col.getSelectColumnInfos());
		}

		// now walk over all rows and copy the values in the rename columns
		int offset = parentTableSchema.getColumnCount();
		for (Iterator<? extends IDataRow> iter = table.iterator(); iter.hasNext();)
		{
			IDataRow current = iter.next();
			DataRow parentRow = (DataRow) parentTable.getRowByPrimaryKey(current.getPrimaryKeyValue());
			// With several flattened tables, the last one in the list that holds a row decides
			// that parent row's specific table name.
			parentRow.setSpecificTableName(currentTableSchema.getName());

			for (int j = 1; j < N; j++)
				parentRow.copyColumn((DataRow) current, j, offset - N + j);
		}
	}

	/**
	 * With a child table, tableWithAssociation is a link table whose parent and child columns pair
	 * keys, and the child table supplies the rows. Without one but with a parent association name,
	 * each parent row's association column holds the child key and tableWithAssociation supplies
	 * the rows. Otherwise the association becomes identifier lists.
	 */
	private void resolveAssociation(HashSet<DataTable> fetchedTables, DataTable tableWithAssociation, List<DataTable> fetchedObjects) throws ConnectionBusException
	{
		DataTable childTable = null;
		DataTable parentTable = tableWithAssociation.getParentTable();
		IMetaAssociation metaAssoc;
		IMetaObject metaParent;

		String parentTableName = parentTable.getSchema().getName();
		metaParent = MetaObjectLookup.getMetaObject(core, parentTableName);
    metaAssoc = findAssociation(metaParent, tableWithAssociation);
		// load subjects
		if ((childTable = tableWithAssociation.getChildTable()) != null)
		{
			attachAssociationRows(fetchedTables, tableWithAssociation, "parent", "child", parentTable, metaParent, metaAssoc, childTable, fetchedObjects);
		}
		else // members of the table do not have parents
		{
			if (tableWithAssociation.getParentAssociationName() != null)
				attachAssociationRows(fetchedTables, parentTable, parentTable.getSchema().getPrimaryKeyColumn().getName(), metaAssoc.getName(), parentTable, metaParent, metaAssoc, tableWithAssociation, fetchedObjects);
			else
				linkAssociation(parentTable, tableWithAssociation, metaAssoc);
		}
	}

  // note currentTable holds the association
  private IMetaAssociation findAssociation(IMetaObject parentObject, DataTable currentTable)
  {
    DataTableSchema currentTableSchema = currentTable.getSchema();

    // The association is looked up by the table's parent association name if set, else by its
    // schema name.
    String metaAssociationParentName = (currentTable.getParentAssociationName() != null ? currentTable.getParentAssociationName() : currentTableSchema.getName());

    List<?> subObjects = parentObject.getSubObjects();
    IMetaAssociation metaAssoc = null;
    // When the parent has sub-objects only they are searched, in order, with the first match
    // winning. The parent itself is searched only when it has none. Finding nothing throws.
    if (subObjects.size() > 0)
    {
      IMetaObject subObject = null;
      for (Iterator<?> iter = subObjects.iterator(); iter.hasNext();) {
        subObject = (IMetaObject) iter.next();
        metaAssoc = findMetaAssociation(subObject, metaAssociationParentName);
        if (metaAssoc != null) break;
      }
    } else
    {
      metaAssoc = findMetaAssociation(parentObject, metaAssociationParentName);
    }

    if (metaAssoc == null)
      throw new ConnectionBusRuntimeException("No MetaAssociation found with name " + metaAssociationParentName + " for object "
          + parentObject.getName());

    return metaAssoc;
  }


	/**
	 * Tries the object's getMetaAssociationParent first, then MetaObjectLookup under the same
	 * name; the result is null if both fail.
	 */
	private IMetaAssociation findMetaAssociation(IMetaObject obj, String associationFullName)
	{
		IMetaAssociation ret = obj.getMetaAssociationParent(associationFullName);
		if (ret == null)
			ret = MetaObjectLookup.getMetaAssociation(obj, associationFullName);

		return ret;
	}

	private void linkAssociation(DataTable parent, DataTable child, IMetaAssociation metaAssoc) throws ConnectionBusException
	{
		ensureAssociationColumn(parent.getSchema(), metaAssoc);
		assignChildRows(parent, child, metaAssoc);
	}

	/**
	 * Adds a column named after the association, with one SelectColumnInfo for it, only when the
	 * parent lacks one. That select info later drives setColumnAccess for the column.
	 */
	private void ensureAssociationColumn(DataTableSchema parentSchema, IMetaAssociation metaAssoc) throws ConnectionBusException
	{
		String colNameAssocCol = metaAssoc.getName();
		if (parentSchema.getColumn(colNameAssocCol) == null)
		{
			DataColumnSchema newCol = parentSchema.addColumn(colNameAssocCol);
			SelectColumnInfo nesterTableNameInfo = new SelectColumnInfo(metaAssoc);
			newCol.setSelectColumnInfos(new SelectColumnInfo[]
			{ nesterTableNameInfo });
		}
	}

	/**
	 * Parent rows without children are left untouched. A row that already holds a list has it
	 * extended; otherwise the grouped list itself is stored, not a copy. Primary key values are
	 * cast straight to Long.
	 */
	private void assignChildRows(DataTable parent, DataTable child, IMetaAssociation metaAssoc)
	{
		HashMap<Long, List<IDravivoIdentifier>> subjectsPerParent = groupChildrenByParent(child);
		DataColumnSchema parPKCol = parent.getSchema().getPrimaryKeyColumn();
		String colNameAssocCol = metaAssoc.getName();
		for (Iterator<? extends IDataRow> iter = parent.iterator(); iter.hasNext();)
		{
			IDataRow currentRow = iter.next();
			DataRow parentIntRow = (DataRow) currentRow;
			Long parentKey = (Long) currentRow.getValue(null, parPKCol);
			List<IDravivoIdentifier> objects = subjectsPerParent.get(parentKey);
			if (objects != null && objects.size() > 0)
			{
				List<IDravivoIdentifier> listOfIds = null;
				listOfIds = (List<IDravivoIdentifier>) parentIntRow.getValue(null, colNameAssocCol);
				if (listOfIds != null)
					listOfIds.addAll(objects);
				else
					parentIntRow.setValueByName(colNameAssocCol, objects);
			}
		}
	}

	/**
	 * Reads the parent and child columns as any Number and groups identifiers made from the child
	 * keys by parent key, keeping row order. For example, rows (10, 20), (10, 21), (11, 22) give
	 * {10: [20, 21], 11: [22]}.
	 */
	private HashMap<Long, List<IDravivoIdentifier>> groupChildrenByParent(DataTable childTable)
	{
		HashMap<Long, List<IDravivoIdentifier>> subjectsPerParent = new HashMap<Long, List<IDravivoIdentifier>>();
		for (Iterator<? extends IDataRow> iter = childTable.iterator(); iter.hasNext();)
		{
			IDataRow currentRow = iter.next();
			Long parentKey = ((Number) currentRow.getValue(null, "parent")).longValue();
			List<IDravivoIdentifier> l = null;
			if (!subjectsPerParent.containsKey(parentKey))
			{
				l = new ArrayList<IDravivoIdentifier>();
				subjectsPerParent.put(parentKey, l);
			}
			else
				l = subjectsPerParent.get(parentKey);

			Long child = ((Number) currentRow.getValue(null, "child")).longValue();
			l.add(core.createDravivoIdentifier(child.longValue()));
		}
		return subjectsPerParent;
	}


	/**
	 * The association column must exist before setNestedRows writes to it by name, hence this
	 * order.
	 */
	private void attachAssociationRows(HashSet<DataTable> tables, DataTable objectsTable, String parentColumnName, String childColumnName, DataTable parentTable, IMetaObject parentMetaObject,
			IMetaAssociation metaAssoc, DataTable childrenTable, List<DataTable> allCreatedTables) throws ConnectionBusException
	{
		DataTableSchema parentSchema = parentTable.getSchema();
		DataTableSchema childrenschema = childrenTable.getSchema();
		String colNameAssocCol = metaAssoc.getName();

		HashMap<Long, DataTable> childTables = buildChildTables(tables, objectsTable, parentColumnName, childColumnName, parentMetaObject, childrenTable, colNameAssocCol);

		ensureNamedAssociationColumn(colNameAssocCol, metaAssoc, parentSchema);

		setNestedRows(parentTable, childrenTable, allCreatedTables, childrenschema, colNameAssocCol, childTables);
	}

	/**
	 * Builds one table per parent key, each sharing the children table's schema and pointing back
	 * to it as parent. Each new table joins the shared set so it is finalized and access-checked
	 * later. Rows with a null child key add nothing.
	 */
	private HashMap<Long, DataTable> buildChildTables(HashSet<DataTable> tables, DataTable objectsTable, String parentColumnName, String childColumnName, IMetaObject parentMetaObject,
			DataTable child, String colNameAssocCol)
	{
		DataTableSchema childrenschema = child.getSchema();
		HashMap<Long, DataTable> childTables = new HashMap<Long, DataTable>();

		for (Iterator<? extends IDataRow> iterObjects = objectsTable.iterator(); iterObjects.hasNext();)
		{
			IDataRow currentObjectsRow = iterObjects.next();

			Object child_object = currentObjectsRow.getValue(null, childColumnName);
			if (child_object == null)
				continue;
			Long child_tab = ((Number) child_object).longValue();
			Long parent_tab = ((Number) currentObjectsRow.getValue(null, parentColumnName)).longValue();

			DataTable childTable = childTables.get(parent_tab);
			if (childTable == null)
			{
				childTable = new DataTable(childrenschema, StoreType.READ);
				childTable.setParentTable(child);
				childTable.setTopLevel(false);
				childTables.put(parent_tab, childTable);

				if (!tables.contains(childTable))
					tables.add(childTable);
			}

			DataRow child_row = (DataRow) child.getRowByPrimaryKey(child_tab);
			// A child key with no matching row is logged and skipped rather than failing the
			// retrieval. This can leave a parent's table empty, and setNestedRows then skips that
			// parent.
			if (child_row == null)
			{
				String err = String.format("The association '%s' of object '%s' with data store id '%d' refers to a non-existing object '%s' with data store id '%d'.", colNameAssocCol,
						parentMetaObject.getName(), parent_tab, childrenschema.getName(), child_tab);
				logger.error(err);
			}
			else
			{
				childTable.addRow(child_row);
			}
		}
		return childTables;
	}

	private void ensureNamedAssociationColumn(String colNameAssocCol, IMetaAssociation metaAssoc, DataTableSchema parentSchema) throws ConnectionBusException
	{
		boolean niceRow = parentSchema.getColumn(colNameAssocCol) != null;
		if (!niceRow)
		{
			DataColumnSchema newCol = parentSchema.addColumn(colNameAssocCol);
			SelectColumnInfo nesterTableNameInfo = new SelectColumnInfo(metaAssoc);
			newCol.setSelectColumnInfos(new SelectColumnInfo[]
			{ nesterTableNameInfo });
		}
	}

	/**
	 * If the row's association column already holds a DataTable, the child values are merged into
	 * that table's rows. Otherwise a new child table is built and stored in the row.
	 */
	private void setNestedRows(DataTable parent, DataTable child, List<DataTable> allCreatedTables, DataTableSchema childrenschema, String colNameAssocCol, HashMap<Long, DataTable> childTables)
			throws ConnectionBusException
	{
		DataColumnSchema parPKCol = parent.getSchema().getPrimaryKeyColumn();

		for (Iterator<? extends IDataRow> iterParents = parent.iterator(); iterParents.hasNext();)
		{
			IDataRow currentParentRow = iterParents.next();

			DataTable childTable = childTables.get((Long) currentParentRow.getValue(null, parPKCol));
			if (childTable == null || childTable.getRowCount() <= 0)
				continue;

			Object niceRow = currentParentRow.getValue(null, colNameAssocCol);
			if (niceRow != null && (niceRow instanceof DataTable))
			{
				DataTable dt = (DataTable) niceRow;
				copyRowValues(childrenschema, child, dt);
				// Tables whose parent was the children table are re-pointed to the table kept in
				// the row (or to its parent), so deeper levels stay attached to it.
				for (DataTable ti : allCreatedTables)
					if (ti.getParentTable() == child)
					{
						ti.setParentTable(dt.getParentTable() != null ? dt.getParentTable() : dt);
					}
			}
			else
			{
				DataTable newChild = createChildTable(childTable, child);
				DataRow par = (DataRow) currentParentRow;
				par.setValueByName(colNameAssocCol, newChild);
			}
		}
	}

	/**
	 * Iterates indexTable, so the result holds sourceTable's rows in indexTable's order, and only
	 * those present in both. Its parent is sourceTable's parent, not sourceTable.
	 */
	private DataTable createChildTable(DataTable sourceTable, DataTable indexTable)
	{
		DataTable newChild = new DataTable(sourceTable.getSchema(), StoreType.READ);
		newChild.setParentTable(sourceTable.getParentTable());
		newChild.setTopLevel(false);

		for (Iterator<? extends IDataRow> iterSubjects = indexTable.iterator(); iterSubjects.hasNext();)
		{
			IDataRow currentSourceRow = iterSubjects.next();
			DataRow sourceRow = (DataRow) sourceTable.getRowByPrimaryKey(currentSourceRow.getPrimaryKeyValue());
			if (sourceRow != null)
				newChild.addRow(sourceRow);
		}
		return newChild;
	}

	/**
	 * dt rows with a same-key row in child get its non-key values and merged access lists; dt rows
	 * without a match are left as they are.
	 */
	private void copyRowValues(DataTableSchema childrenschema, DataTable child, DataTable dt) throws ConnectionBusException
	{

		addMissingColumnSchemas(childrenschema, dt.getSchema());

		for (Iterator<? extends IDataRow> iterDT = dt.iterator(); iterDT.hasNext();)
		{
			IDataRow currentDTRow = iterDT.next();
			// Now had to cast to DataRow because otherwise "getMetaObjectAccessList" is not available
			DataRow dtRow = (DataRow) currentDTRow;
			DataRow childRow = (DataRow) child.getRowByPrimaryKey(dtRow.getPrimaryKeyValue());
			if (childRow != null)
			{
				copyNonKeyValues(childrenschema, childRow, dtRow);
				mergeMetaObjectAccess(childRow, dtRow);
			}
		}
	}

	/**
	 * Adds a copy of every non-primary-key column of the first schema that the second schema does not have yet.
	 *
	 * @throws ConnectionBusException
	 */
	private void addMissingColumnSchemas(DataTableSchema childrenschema, DataTableSchema dtSchema) throws ConnectionBusException
	{
		Iterator<DataColumnSchema> iterDT = childrenschema.getColumnSchemas().iterator();
		while (iterDT.hasNext())
		{
			DataColumnSchema currentCol = iterDT.next();
			if (!currentCol.isPrimaryKey() && !dtSchema.hasColumn(currentCol.getName()))
			{
				DataColumnSchema clone = currentCol.copy();
				dtSchema.addColumn(clone);
			}
		}
	}

	/**
	 * Reads by column schema from childRow and writes by name into dtRow. This works because
	 * addMissingColumnSchemas has already given dt's schema each of those names.
	 */
	private void copyNonKeyValues(DataTableSchema childrenschema, DataRow childRow, DataRow dtRow)
	{
		Iterator<DataColumnSchema> iterChild = childrenschema.getColumnSchemas().iterator();
		while (iterChild.hasNext())
		{
			DataColumnSchema currentCol = iterChild.next();
			if (!currentCol.isPrimaryKey())
			{
				Object val = childRow.getValue(null, currentCol);
				dtRow.setValueByName(currentCol.getName(), val);
			}
		}
	}

	/**
	 * Builds a new list, child accesses first and then dtRow's, so neither original list is
	 * changed. If childRow has no list, dtRow keeps its own.
	 */
	private void mergeMetaObjectAccess(DataRow childRow, DataRow dtRow)
	{
		if (childRow.getMetaObjectAccessList() != null)
		{
			List<IMetaObjectAccess> newAccessList = new ArrayList<IMetaObjectAccess>();
			newAccessList.addAll(childRow.getMetaObjectAccessList());
			if (dtRow.getMetaObjectAccessList() != null)
			{
				newAccessList.addAll(dtRow.getMetaObjectAccessList());
			}
			dtRow.setMetaObjectAccessList(newAccessList);
		}
	}

	private void finalizeTables(HashSet<DataTable> result)
	{
		Iterator<DataTable> iter = result.iterator();
		while (iter.hasNext())
		{
			DataTable current = iter.next();
			current.initializeCore(core);
			current.attachCore(core);
		}
	}

	/**
	 * A sudo context skips everything, leaving rows uncommitted. System sessions and
	 * security-disabled requests get full access on every column. All others get the table's
	 * access list merged into the row's own, with per-column flags derived from the result.
	 */
	private void applyAccessSecurity(IContext context, IGetRequest request, HashSet<DataTable> result)
	{
		if (context.isSudo())
			return;

		boolean isAdmin = context.getSession().isSystemSession() || request.isSecurityDisabled();
		// The cache lives for one call and is keyed by specific table name, so each table's
		// accesses are built once per retrieval.
		HashMap<String, List<IMetaObjectAccess>> accessCache = new HashMap<String, List<IMetaObjectAccess>>();
		for (DataTable table : result)
		{
			List<? extends IDataRow> rows = table.getRows();
			for (DataRow row : (List<DataRow>) rows)
			{
				// Each processed row is marked committed and committed rows are skipped, so a row
				// reached through several tables is handled once.
				if (!row.isCommitted())
				{
					if (isAdmin)
					{
						grantFullAccess(row);
					}
					else
					{
						List<IMetaObjectAccess> accessList = getAccessesForTable(context, row, accessCache);

						List<IMetaObjectAccess> rowAccessList = row.getMetaObjectAccessList();
						if (rowAccessList == null)
						{
							// Rows with no list of their own share the cached list object.
							rowAccessList = accessList;
							row.setMetaObjectAccessList(rowAccessList);
						}
						else
						{
							rowAccessList.addAll(accessList);
						}

						setColumnAccess(row, rowAccessList);
					}

					row.setCommitted(true);
				}
			}
		}
	}

	private void setColumnAccess(DataRow row, List<IMetaObjectAccess> rowAccessList)
	{
		for (DataColumnSchema column : row.getTableSchema().getColumnSchemas())
		{
			Set<SelectColumnInfo> cols = column.getSelectColumnInfos();
			// no select column infos means no access; an empty set means full access
			if (cols == null)
				row.setAccess(column.getIndex(), false, false);
			else if (cols.size() == 0)
				row.setAccess(column.getIndex(), true, true);
			else
			{
				// A flag is true only if every member in the column's select infos is granted by
				// at least one access. For example, members a and b, with one access reading a and
				// another reading b, give read; if nothing writes b, write is false.
				boolean read = hasReadAccessToAll(cols, rowAccessList);
				boolean write = hasWriteAccessToAll(cols, rowAccessList);
				row.setAccess(column.getIndex(), read, write);
			}
		}
	}

	private void grantFullAccess(DataRow row)
	{
		for (DataColumnSchema column : row.getTableSchema().getColumnSchemas())
			row.setAccess(column.getIndex(), true, true);
	}

	private boolean hasReadAccessToAll(Set<SelectColumnInfo> cols, List<IMetaObjectAccess> rowAccessList)
	{
		for (SelectColumnInfo selectColumnInfo : cols)
		{
			if (!canReadMember(selectColumnInfo.getMemberName(), rowAccessList))
			{
				return false;
			}
		}
		return true;
	}

	private boolean canReadMember(String memberName, List<IMetaObjectAccess> accessList)
	{
		for (IMetaObjectAccess objectAccess : accessList)
		{
			if (objectAccess.providesReadAccess(memberName))
				return true;
		}
		return false;
	}

	private boolean hasWriteAccessToAll(Set<SelectColumnInfo> cols, List<IMetaObjectAccess> rowAccessList)
	{
		for (SelectColumnInfo selectColumnInfo : cols)
		{
			if (!canWriteMember(selectColumnInfo.getMemberName(), rowAccessList))
			{
				return false;
			}
		}
		return true;
	}

	private boolean canWriteMember(String memberName, List<IMetaObjectAccess> accessList)
	{
		for (IMetaObjectAccess objectAccess : accessList)
		{
			if (objectAccess.providesWriteAccess(memberName))
				return true;
		}
		return false;
	}

	/**
	 * Starts from the meta object's accesses without XPath (empty when null), copied into a new
	 * list. For each non-key column without a meta primitive that no access can read, it looks up
	 * an association of that name. Unless the owner is BOTH, it adds the association parent's
	 * accesses, narrowed to that one member. The list is then cached by table name.
	 */
	private List<IMetaObjectAccess> getAccessesForTable(IContext context, DataRow row, HashMap<String, List<IMetaObjectAccess>> accessCache)
	{
		String tableName = row.getSpecificTableName();

		List<IMetaObjectAccess> accessList = accessCache.get(tableName);
		if (accessList != null)
			return accessList;

		IMetaObject obj = MetaObjectLookup.getMetaObject(core, tableName);
		List<? extends IMetaObjectAccess> metaAccessList = obj.getMetaObjectAccessesWithoutXPath(context);
		if (metaAccessList != null)
			accessList = new ArrayList<IMetaObjectAccess>(metaAccessList);
		else
			accessList = new ArrayList<IMetaObjectAccess>();
		for (DataColumnSchema column : row.getTableSchema().getColumnSchemas())
		{
			if (!column.isPrimaryKey() && column.getMetaPrimitive() == null)
			{
				if (!canReadMember(column.getName(), accessList))
				{
					IMetaAssociation metaAssoc = MetaObjectLookup.getMetaAssociation(obj, column.getName());
					if (metaAssoc != null)
					{
						if (!IMetaAssociation.AssociationOwner.BOTH.equals(metaAssoc.getOwner()))
						{
							IMetaObject parentMetaAssoc = metaAssoc.getParent();
							List<? extends IMetaObjectAccess> parentMetaObjectAccesses = parentMetaAssoc.getMetaObjectAccessesWithoutXPath(context);
							List<IMetaObjectAccess> parentMetaObjectAccessesCopy = new ArrayList<IMetaObjectAccess>(parentMetaObjectAccesses.size());
							for (IMetaObjectAccess ma : parentMetaObjectAccesses)
							{
								IMetaObjectAccess copy = copyAccessForMember(ma, column.getName());
								if (copy != null)
									parentMetaObjectAccessesCopy.add(copy);
							}
							accessList.addAll(parentMetaObjectAccessesCopy);
						}
					}
				}
			}
		}

		accessCache.put(tableName, accessList);

		return accessList;
	}

  /**
   * Returns null when the access cannot read the member. Otherwise it returns a new access with
   * the same id, create and delete flags, XPath constraint, roles and same-constraint ids,
   * granting only this member: read always, and write only if the source writes it.
   */
  private IMetaObjectAccess copyAccessForMember(IMetaObjectAccess ma, String memberName)
  {
    MetaObjectAccessImpl copy = null;
    if (ma.providesReadAccess(memberName))
    {
      copy = new MetaObjectAccessImpl(ma.getId(), ma.isAllowCreate(), ma.isAllowDelete(), ma.getXpathConstraint(), ma.getAllowedUserRoles());
      copy.addReadAccessMember(memberName);
      if (ma.providesWriteAccess(memberName))
        copy.addWriteAccessMember(memberName);

      copy.setIdsOfSameXPathConstraints(ma.getIdsOfSameXPathConstraints());
    }
    return copy;
  }
}
