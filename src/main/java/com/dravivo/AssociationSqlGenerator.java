/*
 * Turns a set of association links into an ordered list of SQL commands. It builds query-object
 * trees (insert-select, correlated update, delete, nullify) and renders each one through the
 * store's SqlGenerator under a fresh system context. generateCommands orders the links twice. A
 * reversed target-path order drives cleanup, delete and insert commands. A source-path order then
 * drives update and reference commands, which are delegated to deleter, updater and inserter
 * helpers that are handed this generator. The builders append to the caller's list, so list order
 * is the order in which the commands are produced.
 */
package com.dravivo;

import com.google.common.collect.Lists;
import com.dravivo.connectionbus.ConnectionBusRuntimeException;
import com.dravivo.connectionbus.retrieve.query.oql.DeleteQuery;
import com.dravivo.connectionbus.retrieve.query.oql.ExtendedFunction;
import com.dravivo.connectionbus.retrieve.query.oql.FromClause;
import com.dravivo.connectionbus.retrieve.query.oql.FromLocation;
import com.dravivo.connectionbus.retrieve.query.oql.InsertQuery;
import com.dravivo.connectionbus.retrieve.query.oql.InsertTerms;
import com.dravivo.connectionbus.retrieve.query.oql.OrderByTerms;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumn;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumns;
import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.connectionbus.retrieve.query.oql.SelectorLocation;
import com.dravivo.connectionbus.retrieve.query.oql.SubQuery;
import com.dravivo.connectionbus.retrieve.query.oql.UpdateQuery;
import com.dravivo.connectionbus.retrieve.query.oql.UpdateTerm;
import com.dravivo.connectionbus.retrieve.query.oql.UpdateTerms;
import com.dravivo.connectionbus.retrieve.query.oql.ValueNull;
import com.dravivo.connectionbus.retrieve.query.oql.ValueString;
import com.dravivo.connectionbus.retrieve.query.oql.ValueUnknown;
import com.dravivo.connectionbus.retrieve.query.oql.WhereClause;
import com.dravivo.connectionbus.retrieve.query.oql.WhereTerm;
import com.dravivo.core.component.ICore;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.core.conf.Tokens;
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;
import com.dravivo.util.timezone.TimeZoneUtil;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AssociationSqlGenerator
{
  /**
   * Renders each built query object into a command; every call in this class passes it a new
   * system context from core.
   */
  private final SqlGenerator sqlGenerator;
  private final ColumnMapping mapping;
  /**
   * Store version info, read for the name of the system column that the inserts fill and for the
   * sequence names used by auto-number defaults.
   */
  private final DataStoreMetadata systemColumns;
  private final LocalComponent component;
  private final ICore core;

  /**
   * All state is read from the store and mapping here and kept in final fields; no method changes
   * these fields, so one instance can build commands for several batches.
   */
  public AssociationSqlGenerator(JdbcDataStore store, ColumnMapping mapping)
  {
    component = store.getComponent();
    core = component.core();
    sqlGenerator = store.getQueryBuilder();
    this.mapping = mapping;
    systemColumns = store.getVersionInfo();
  }

  /**
   * Appends commands for the given links to commandsList in two passes. The first pass orders
   * children before parents by target path; it clears target tables where flagged, then deletes or
   * inserts. The second pass orders parents first by source path and writes updates and reference
   * rows after all of those. For a single link, delete wins over insert in the first pass and
   * update wins over insert-reference in the second.
   */
  protected void generateCommands(List<SQLCommand> commandsList, Collection<AssociationLink> unordered)
  {
    // The helpers are created per call, so they share nothing between calls.
    AssociationDeleter relationDeleter = new AssociationDeleter(component, this);
    AssociationUpdater relationUpdater = new AssociationUpdater(this);
    AssociationInserter associationInserter = new AssociationInserter(this);

    for (AssociationLink link : orderForInsertion(unordered))
    {
      // Cleanup is added before, and in addition to, the link's own delete or insert, and is
      // scoped to the parent of the target path.
      if (link.isTargetCleanupRequired())
        relationDeleter.addTableCleanupCommands(link.getTargetTable(), link
          .getTargetPath().getParent(), commandsList);
      if (link.isDeleteRequired())
        relationDeleter.addDeleteCommands(link, commandsList);
      else if (link.isInsertRequired()) {
        associationInserter.addInsertCommands(this.mapping, link, commandsList);
      }
    }

    // Links that the ordering drops get no commands in that pass: those below a skipped root, and
    // all but one link per table name.
    for (AssociationLink link : orderByKeyDependency(unordered))
    {
      if (link.isUpdateRequired())
        relationUpdater.addUpdateCommands(link, commandsList);
      else if (link.isInsertRequired())
        associationInserter.addReferenceCommands(this.mapping, link, commandsList);
    }
  }

  // Root links come first; the remaining links are appended once the table of their parent path is already ordered.
  private Collection<AssociationLink> orderByKeyDependency(Collection<AssociationLink> collection)
  {
    // Works on a copy so the caller's collection is left untouched; links are removed from the
    // copy as they are placed.
    List<AssociationLink> list = new ArrayList<>(collection);
    // Keyed by source table name, so when two links share a source table only the later one
    // survives, at the first one's position. The keys also act as the set of tables already
    // ordered.
    Map<String, AssociationLink> map = new LinkedHashMap<>();
    Iterator<AssociationLink> iterator = list.iterator();

    while (iterator.hasNext()) {
      AssociationLink link = iterator.next();
      // A link whose source path is missing or has no parent is a root. Skipped roots are removed
      // without being placed, so links below them can never match.
      if ((link.getSourcePath() == null) || (link.getSourcePath().getParent() == null))
      {
        if (!link.isSourceSkipped()) {
          map.put(link.getSourceTable().getName(), link);
        }
        iterator.remove();
      }
    }

    // Links found in the current pass are staged here and published only at the pass's end, so a
    // link placed in a pass only counts as a parent in the next one. Example: root R, A under R, B
    // under A, listed as B then A. Pass one places A, pass two places B, giving R, A, B.
    Map<String, AssociationLink> linkHashMap = new LinkedHashMap<>();
    iterator = list.iterator();
    while (iterator.hasNext())
    {
      AssociationLink link = iterator.next();
      // Only the parent's table name is checked, not which link placed that table.
      if (map.containsKey(link.getSourcePath().getParent().getTable().getName()))
      {
        linkHashMap.put(link.getSourceTable().getName(), link);
        iterator.remove();
      }
      // At the end of each pass, the found links are published and the scan restarts on what
      // remains. The loop ends once a restarted iterator finds the list empty, or after a pass that
      // found nothing: the links left lie below a skipped root and are left out like it.
      if (!iterator.hasNext())
      {
        if (linkHashMap.isEmpty())
          break;
        map.putAll(linkHashMap);
        linkHashMap.clear();
        iterator = list.iterator();
      }
    }

    // Values come out in placement order: roots first, then each pass in turn.
    return map.values();
  }

  // Same ordering as above based on the target path, returned in reverse so that children precede their parents.
  private Collection<AssociationLink> orderForInsertion(Collection<AssociationLink> collection)
  {
    List<AssociationLink> list = new ArrayList<>(collection);
    Map<String, AssociationLink>  map = new LinkedHashMap<>();
    Iterator<AssociationLink> iterator = list.iterator();

    while (iterator.hasNext()) {
      AssociationLink link = iterator.next();
      // Same root test as the source ordering, applied to the target path; links under a skipped
      // target root are never placed.
      if ((link.getTargetPath() == null) || (link.getTargetPath().getParent() == null))
      {
        if (!link.isTargetSkipped()) {
          map.put(link.getTargetTable().getName(), link);
        }
        iterator.remove();
      }
    }

    Map<String, AssociationLink> linkHashMap = new LinkedHashMap<>();
    iterator = list.iterator();
    while (iterator.hasNext())
    {
      AssociationLink link = iterator.next();
      // Matches on the table of the target path's parent; the map is keyed by target table name,
      // so duplicates collapse as in the source ordering.
      if (map.containsKey(link.getTargetPath().getParent().getTable().getName()))
      {
        linkHashMap.put(link.getTargetTable().getName(), link);
        iterator.remove();
      }
      if (!iterator.hasNext())
      {
        if (linkHashMap.isEmpty())
          break;
        map.putAll(linkHashMap);
        linkHashMap.clear();
        iterator = list.iterator();
      }
    }

    // Reversing puts the last pass first and roots last, so R, A, B becomes B, A, R. Lists.reverse
    // returns a reversed view of the fresh list built here.
    return Lists.reverse(new ArrayList<>(map.values()));
  }

  /**
   * For the table at path, copies up to four system columns from the root table of the path:
   * created date, changed date, owner and changed by. It adds one UPDATE per column that both
   * tables define. Both tables must have a single-column primary key, or getSinglePrimaryKey
   * throws before any command is added. Keys are table-qualified so the correlated subquery can
   * tell the two tables apart.
   */
  protected void addSubqueryUpdates(AssociationPath path, List<SQLCommand> commands)
  {
    EntityTable table = path.getTable();
    ColumnRef tableKey = getSinglePrimaryKey(table);

    EntityTable rootTable = path.getRoot().getTable();
    ColumnRef rootKey = getSinglePrimaryKey(rootTable);

    SelectorLocation tableKeyLocation = qualifyName(table.getName(), tableKey.getName());

    SelectorLocation rootKeyLocation = qualifyName(rootTable.getName(), rootKey.getName());

    ColumnRef rootColumn = rootTable.getCreatedDateColumn();
    ColumnRef tableColumn = table.getCreatedDateColumn();
    if ((rootColumn != null) && (tableColumn != null)) {
      addUpdateColumnCommand(commands, rootTable, table, rootColumn, tableColumn, rootKeyLocation, tableKeyLocation);
    }

    rootColumn = rootTable.getChangedDateColumn();
    tableColumn = table.getChangedDateColumn();
    if ((rootColumn != null) && (tableColumn != null)) {
      addUpdateColumnCommand(commands, rootTable, table, rootColumn, tableColumn, rootKeyLocation, tableKeyLocation);
    }

    rootColumn = rootTable.getOwnerColumn();
    tableColumn = table.getOwnerColumn();
    if ((rootColumn != null) && (tableColumn != null)) {
      addUpdateColumnCommand(commands, rootTable, table, rootColumn, tableColumn, rootKeyLocation, tableKeyLocation);
    }

    rootColumn = rootTable.getChangedByColumn();
    tableColumn = table.getChangedByColumn();
    if ((rootColumn != null) && (tableColumn != null))
      addUpdateColumnCommand(commands, rootTable, table, rootColumn, tableColumn, rootKeyLocation, tableKeyLocation);
  }

  /**
   * Builds UPDATE child SET childColumn = (SELECT parent.column FROM parent WHERE a term pairs
   * parentLocation with childLocation). The outer filter is WHERE childLocation IN a second
   * subquery over parent's key. Child rows whose key is not among the parent keys selected there
   * are not touched by the update.
   */
  protected void addUpdateColumnCommand(List<SQLCommand> commands, EntityTable parent, EntityTable child, ColumnRef parentSystemColumn, ColumnRef childSystemColumn, SelectorLocation parentLocation, SelectorLocation childLocation)
  {
    UpdateQuery query = new UpdateQuery(new FromLocation(child.getName()));
    // The SET target is unqualified, while the subquery column is qualified with the parent table
    // name.
    SelectorLocation childSelector = new SelectorLocation(childSystemColumn.getName());

    SelectQuery subQuery = new SelectQuery();
    subQuery.setFrom(new FromClause(new FromLocation(parent.getName())));

    subQuery.setSelectColumns(new SelectColumns(qualifyName(parent.getName(), parentSystemColumn.getName())));

    WhereClause correlatedWhere = new WhereClause();
    WhereTerm correlationTerm = new WhereTerm();
    correlationTerm.setLeftElementField(parentLocation);
    correlationTerm.setRightElementField(childLocation);
    correlatedWhere.addItem(correlationTerm);

    subQuery.setWhere(correlatedWhere);

    UpdateTerm updateTerm = new UpdateTerm(childSelector, new SubQuery(subQuery));
    query.setUpdateTerms(new UpdateTerms(updateTerm));

    WhereClause outerWhere = new WhereClause();
    WhereTerm outerTerm = new WhereTerm(WhereTerm.WhereTermOperatorType.IN);
    outerTerm.setLeftElementField(childLocation);

    SelectQuery existenceSubquery = new SelectQuery();
    existenceSubquery.setFrom(new FromClause(new FromLocation(parent.getName())));
    existenceSubquery.setSelectColumns(new SelectColumns(parentLocation));

    WhereClause existenceWhere = new WhereClause();
    WhereTerm existenceTerm = new WhereTerm();
    // setDeny negates the comparison of the parent key with null in the existence subquery.
    existenceTerm.setDeny(true);
    existenceTerm.setLeftElementField(parentLocation);
    existenceTerm.setRightElementField(ValueNull.getInstance());
    existenceWhere.addItem(existenceTerm);

    existenceSubquery.addWhereClause(existenceWhere);

    outerTerm.setRightElementField(new SubQuery(existenceSubquery));
    outerWhere.addItem(outerTerm);

    query.setWhereClause(outerWhere);

    commands.add(new SqlCommandWrapper(this.sqlGenerator.generate(this.core.createSystemContext(), query)));
  }

  /**
   * Returns the one primary key column. A table with none, or with a composite key, throws
   * ConnectionBusRuntimeException that reports the count found; for two key columns the message
   * ends "found 2.".
   */
  protected static ColumnRef getSinglePrimaryKey(EntityTable table)
  {
    List<ColumnRef> primaryKeys = table.getPrimaryKey().getColumns();
    if (primaryKeys.size() != 1) {
      throw new ConnectionBusRuntimeException("Expected one primary key column for table " + table.getName() + " but found " + primaryKeys.size() + ".");
    }
    return (ColumnRef)primaryKeys.get(0);
  }

  /**
   * Builds UPDATE table SET referenceColumn = NULL WHERE referenceColumn IN (SELECT
   * referencedColumn FROM the referenced column's table), which unlinks rows without deleting
   * them. The subquery is uncorrelated, so every row whose value occurs anywhere in the referenced
   * column is cleared.
   */
  private void addNullifyCommand(List<SQLCommand> commands, ColumnRef referencedColumn, EntityTable table, ColumnRef referenceColumn) {
    UpdateQuery query = new UpdateQuery(new FromLocation(table.getName()));
    SelectorLocation referenceColumnLocation = new SelectorLocation(referenceColumn.getName());
    UpdateTerm updateTerm = new UpdateTerm(referenceColumnLocation, ValueNull.getInstance());
    query.setUpdateTerms(new UpdateTerms(updateTerm));

    SelectQuery subQuery = new SelectQuery();
    subQuery.setFrom(new FromClause(new FromLocation(referencedColumn.getTable().getName())));
    SelectorLocation referencedColumnLocation = new SelectorLocation(referencedColumn.getName());
    subQuery.setSelectColumns(new SelectColumns(referencedColumnLocation));

    WhereClause wherePredicate = new WhereClause();
    WhereTerm term = new WhereTerm(WhereTerm.WhereTermOperatorType.IN);
    term.setLeftElementField(new SelectorLocation(referenceColumn.getName()));
    term.setRightElementField(new SubQuery(subQuery));
    wherePredicate.addItem(term);
    query.setWhereClause(wherePredicate);
    commands.add(new SqlCommandWrapper(this.sqlGenerator.generate(this.core.createSystemContext(), query)));
  }

  /**
   * Builds DELETE FROM table WHERE c1 IN (sub) OR c2 IN (sub) and so on, one IN term per reference
   * column, joined by OR. A row is deleted if any of its reference columns holds a value of
   * referencedColumn. For columns A and B that gives two terms, each with its own subquery object.
   */
  protected static DeleteQuery buildDeleteQuery(ColumnRef referencedColumn, String table, ColumnRef... referenceColumns)
  {
    DeleteQuery query = new DeleteQuery();
    query.setLocation(new FromLocation(table));
    WhereClause where = new WhereClause(WhereClause.WhereClauseOperatorType.OR);
    for (ColumnRef referenceColumn : referenceColumns) {
      SelectorLocation referenceColumnLocation = new SelectorLocation(referenceColumn.getName());
      SubQuery subquery = buildSubQuery(referencedColumn);
      where.addItem(new WhereTerm(WhereTerm.WhereTermOperatorType.IN, referenceColumnLocation, subquery));
    }
    query.setWhereClause(where);
    return query;
  }

  /**
   * Uncorrelated SELECT of referencedColumn from its own table, returning every value in that
   * column.
   */
  private static SubQuery buildSubQuery(ColumnRef referencedColumn) {
    SelectQuery subQuery = new SelectQuery();
    subQuery.setSelectColumns(new SelectColumns(new SelectorLocation(referencedColumn.getName())));
    FromClause subQueryFrom = new FromClause(new FromLocation(referencedColumn.getTable().getName()));
    subQuery.setFrom(subQueryFrom);
    SubQuery subquery = new SubQuery(subQuery);
    return subquery;
  }

  /**
   * True when a table above the source on the source path also appears above the target on the
   * target path. The source's own table is never compared, and a source path with no parent
   * returns false at once. Example: source R > A > B and target R > C give true, via R.
   */
  protected static boolean hasAncestorReference(AssociationLink association) {
    for (AssociationPath parent = association.getSourcePath(); parent.getParent() != null; ) {
      parent = parent.getParent();
      if (containsTableInPath(parent.getTable().getName(), association.getTargetPath()))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks only the ancestors of path, never path's own table. For path R > A, the name A gives
   * false and R gives true.
   */
  protected static boolean containsTableInPath(String tableName, AssociationPath path)
  {
    for (AssociationPath tmp = path; tmp.getParent() != null; ) {
      tmp = tmp.getParent();
      if (tableName.equals(tmp.getTable().getName()))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Adds one command per key reference of the path, in the path's order. It either clears the
   * referencing column or deletes referencing rows whose values are found in referencedColumn.
   */
  protected void addDeleteCommands(AssociationPath associationPath, ColumnRef referencedColumn, List<SQLCommand> commands)
  {
    for (KeyReference reference : associationPath.getKeyReferences())
    {
      // The reference's columns are copied into an array to fit buildDeleteQuery's varargs
      // parameter.
      ColumnRef[] reverseReferenceColumns = new ColumnRef[reference.getColumns().size()];
      reference.getColumns().toArray(reverseReferenceColumns);

      if (reference.isNullOnDelete())
      {
        // Only the first column of the reference is cleared.
        addNullifyCommand(commands, referencedColumn, reference.getTable(), reverseReferenceColumns[0]);
      }
      else {
        DeleteQuery deleteQuery = buildDeleteQuery(referencedColumn, reference.getTable().getName(), reverseReferenceColumns);
        commands.add(new SqlCommandWrapper(getSqlGenerator().generate(this.core.createSystemContext(), deleteQuery)));
      }
    }
  }

  /**
   * Writes rows for a new link. The first row goes into the root table of the source path, then
   * one per intermediate ancestor via addAncestorCommands, all selected from the target path's
   * table by the target's single primary key. If the source table has the system column, that
   * column's value is copied from the target path's table row by row. Otherwise the target path's
   * entity name is written as a constant.
   */
  protected void addInsertCommands(AssociationLink association, List<SQLCommand> commands) {
    AssociationPath path = association.getTargetPath();
    EntityTable target = association.getTargetTable();
    ColumnRef targetKey = getSinglePrimaryKey(target);

    String systemColumnName = getSystemColumns().getSystemColumnName();
    // Looked up only to choose the system column value below; it is null when the source table
    // lacks the column.
    ColumnRef parent = association.getSourceTable().getColumn(systemColumnName);

    AssociationPath parentPath = association.getSourcePath().getRoot();
    EntityTable parentTable = parentPath.getTable();
    ColumnRef parentKey = getSinglePrimaryKey(parentTable);
    SelectColumn value;
    if (parent != null)
      value = new SelectorLocation(systemColumnName);
    else {
      value = new ValueString(path.getEntityName());
    }

    addInsertCommand(commands, targetKey, path, parentPath, parentKey, value);

    addAncestorCommands(commands, association, path, targetKey, systemColumnName, parent);
  }

  protected void addInsertSelectCommand(List<SQLCommand> commands, EntityTable sourceTable, ColumnRef sourceType, SelectColumn selectedValue, EntityTable insertTargetTable, String insertColumnName)
  {
    SelectColumns selectColumns = new SelectColumns();

    InsertQuery query = new InsertQuery();
    query.setLocation(new FromLocation(insertTargetTable.getName()));
    InsertTerms insertColumns = query.getInsertTerms();
    UpdateTerm targetColumnTerm = new UpdateTerm(new SelectorLocation(insertColumnName));
    insertColumns.addTerm(targetColumnTerm);
    SelectorLocation sourceTypeColumn = new SelectorLocation(sourceType.getName());
    selectColumns.addColumns(sourceTypeColumn);

    insertColumns.addTerm(new UpdateTerm(new SelectorLocation(getSystemColumns().getSystemColumnName())));
    selectColumns.addColumns(selectedValue);
    addDefaultValueTerms(insertTargetTable, selectColumns, insertColumns);

    SelectQuery selectQuery = new SelectQuery();
    selectQuery.setSelectColumns(selectColumns);
    FromClause selectFrom = new FromClause(new FromLocation(sourceTable.getName()));
    selectQuery.setFrom(selectFrom);
    OrderByTerms orderBy = new OrderByTerms();
    orderBy.addTerm(sourceTypeColumn);
    selectQuery.setOrderByTerms(orderBy);

    setInsertSelect(query, selectQuery);

    commands.add(new SqlCommandWrapper(getSqlGenerator().generate(this.core.createSystemContext(), query)));
  }

  /**
   * Builds INSERT INTO parentPath's table (key, system column, shared system columns, defaulted
   * columns) SELECT targetColumn, systemColumnTerm, and so on FROM path's table ORDER BY
   * targetColumn. Each helper adds an insert column and its select column together, so position n
   * of the insert list receives position n of the select list.
   */
  protected void addInsertCommand(List<SQLCommand> commands, ColumnRef targetColumnReference, AssociationPath path, AssociationPath parentPath, ColumnRef parentColumnReference, SelectColumn systemColumnTerm)
  {
    SelectColumns selectColumns = new SelectColumns();

    InsertQuery query = new InsertQuery();
    EntityTable parentTable = parentPath.getTable();
    String targetTableName = parentTable.getName();
    EntityTable targetTableMetadata = path.getTable();
    query.setLocation(new FromLocation(targetTableName));
    InsertTerms insertColumns = query.getInsertTerms();

    SelectorLocation targetColumn = new SelectorLocation(targetColumnReference.getName());
    addSystemColumnTerms(parentColumnReference, systemColumnTerm, selectColumns, insertColumns, targetColumn);
    // The parent table is the insert side and path's table the select side, so shared system
    // columns are copied from path's rows.
    addKeyColumnTerms(selectColumns, parentTable, targetTableMetadata, insertColumns);
    addDefaultValueTerms(parentTable, selectColumns, insertColumns);

    SelectQuery selectQuery = new SelectQuery();
    selectQuery.setSelectColumns(selectColumns);

    FromClause selectFrom = new FromClause(new FromLocation(path.getTable().getName()));
    selectQuery.setFrom(selectFrom);

    OrderByTerms orderBy = new OrderByTerms();
    orderBy.addTerm(targetColumn);
    selectQuery.setOrderByTerms(orderBy);

    setInsertSelect(query, selectQuery);

    commands.add(new SqlCommandWrapper(getSqlGenerator().generate(this.core.createSystemContext(), query)));
  }

  /**
   * Adds the two leading pairs: the column named by targetColumnReference receives targetColumn,
   * and the system column receives systemColumnTerm.
   */
  private void addSystemColumnTerms(ColumnRef targetColumnReference, SelectColumn systemColumnTerm, SelectColumns selectColumns, InsertTerms insertColumns, SelectorLocation targetColumn)
  {
    insertColumns.addTerm(new UpdateTerm(new SelectorLocation(targetColumnReference.getName())));
    selectColumns.addColumns(targetColumn);

    insertColumns.addTerm(new UpdateTerm(new SelectorLocation(getSystemColumns().getSystemColumnName())));
    selectColumns.addColumns(systemColumnTerm);
  }

  /**
   * For each of created date, changed date, owner and changed by, adds a pair only when both
   * tables define that column. It inserts into newTable's column from oldTable's column of the
   * same kind; the two names may differ.
   */
  protected void addKeyColumnTerms(SelectColumns selectColumns, EntityTable newTable, EntityTable oldTable, InsertTerms insertColumns)
  {
    ColumnRef newColumn = newTable.getCreatedDateColumn();
    ColumnRef oldColumn = oldTable.getCreatedDateColumn();
    if ((newColumn != null) && (oldColumn != null))
    {
      UpdateTerm updateTerm = new UpdateTerm(new SelectorLocation(newColumn.getName()));
      insertColumns.addTerm(updateTerm);
      selectColumns.addColumns(new SelectorLocation(oldColumn.getName()));
    }

    newColumn = newTable.getChangedDateColumn();
    oldColumn = oldTable.getChangedDateColumn();
    if ((newColumn != null) && (oldColumn != null))
    {
      UpdateTerm updateTerm = new UpdateTerm(new SelectorLocation(newColumn.getName()));
      insertColumns.addTerm(updateTerm);
      selectColumns.addColumns(new SelectorLocation(oldColumn.getName()));
    }

    newColumn = newTable.getOwnerColumn();
    oldColumn = oldTable.getOwnerColumn();
    if ((newColumn != null) && (oldColumn != null))
    {
      UpdateTerm updateTerm = new UpdateTerm(new SelectorLocation(newColumn.getName()));
      insertColumns.addTerm(updateTerm);
      selectColumns.addColumns(new SelectorLocation(oldColumn.getName()));
    }

    newColumn = newTable.getChangedByColumn();
    oldColumn = oldTable.getChangedByColumn();
    if ((newColumn != null) && (oldColumn != null))
    {
      UpdateTerm updateTerm = new UpdateTerm(new SelectorLocation(newColumn.getName()));
      insertColumns.addTerm(updateTerm);
      selectColumns.addColumns(new SelectorLocation(oldColumn.getName()));
    }
  }

  /**
   * Attaches the SELECT as the row source of the INSERT; both callers do this only after both
   * column lists are complete.
   */
  protected void setInsertSelect(InsertQuery query, SelectQuery selectQuery) {
    query.setInsertSelectQuery(selectQuery);
  }

  /**
   * Appends a pair for each column of targetTable with a non-empty default, except the system
   * column, which the callers already fill. Auto-number columns take nextvalue of the sequence
   * named by store metadata, so each row gets a new number; other columns take their parsed
   * default as a constant.
   */
  protected void addDefaultValueTerms(EntityTable targetTable, SelectColumns selectsColumns, InsertTerms insertTerms) {
    for (ColumnRef column : targetTable.getColumns()) {
      // isNotEmpty is false for both null and "", so columns without a default are skipped.
      if ((column.getName().equals(this.systemColumns.getSystemColumnName())) || 
        (!StringUtils.isNotEmpty(column.getDefaultValue())))
        continue;
      insertTerms.addTerm(new UpdateTerm(new SelectorLocation(column.getName())));
      SelectColumn term;
      if (column.isAutoNumber()) {
        ExtendedFunction function = new ExtendedFunction("nextvalue");
        String sequenceName = this.systemColumns.getSequenceName(targetTable.getName(), column.getName());
        function.addItem(new ValueString(sequenceName));
        term = function;
      } else {
        // The parsed value can be null, for example for a NaN double or an unrecognized date
        // length; it is still wrapped, and the column stays in the insert list.
        Object rawValue = parseDefaultValue(column.getSqlType(), column.getDefaultValue());
        term = ValueUnknown.getInstanceWithValue(rawValue);
      }
      selectsColumns.addColumns(term);
    }
  }

  // Converts a default value string to an object matching the given java.sql.Types code; null when it cannot be used.
  protected Object parseDefaultValue(int type, String value) {
    // A value wrapped in [% and %] is resolved as tokens under a system context. A Calendar result
    // becomes a Timestamp of the same instant; any other result is returned as is, whatever the
    // column type.
    if ((value.startsWith("[%")) && (value.endsWith("%]"))) {
      Object parsedValue = Tokens.resolveTokens(this.component, this.core.createSystemContext(), value);
      if ((parsedValue instanceof Calendar))
        parsedValue = new Timestamp(((Calendar)parsedValue).getTime().getTime());
      return parsedValue;
    }
    // Codes are java.sql.Types: -5 BIGINT, 16 BOOLEAN, 4 INTEGER, 8 DOUBLE and 93 TIMESTAMP; any
    // other type returns the string unchanged. Malformed numbers throw NumberFormatException from
    // the parse calls, while Boolean.parseBoolean yields false for anything but "true" in any
    // letter case.
    switch (type) {
      case -5:
        return Long.parseLong(value);
      case 16:
        return Boolean.parseBoolean(value);
      case 4:
        return Integer.parseInt(value);
      case 8:
        // Commas become dots, so "3,5" parses as 3.5. Every comma is replaced, so "1,000,5"
        // becomes "1.000.5" and fails to parse.
        if (value.indexOf(",") != -1) {
          value = value.replace(",", ".");
        }
        Object parsedValue = Double.parseDouble(value);
        // parseDouble accepts the literal "NaN", so that value reaches here; it is logged and
        // dropped.
        if (java.lang.Double.isNaN((Double)parsedValue)) {
          this.core.getLogger("ConnectionBus").warn("Float/currency string value '" + value + "' resolved to Not a Number. Did not copy default value.");
          parsedValue = null;
        }
        return parsedValue;
      case 93:
        // The format is chosen by length: 19 for a date with seconds, 16 without seconds and 10
        // for a date only, which parses to midnight UTC of that day. Any other length logs a
        // warning and yields null.
        DateFormat dateFormat = null;
        if (value.length() == 19)
          dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        else if (value.length() == 16)
          dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        else if (value.length() == 10) {
          dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        }
        try {
          if (dateFormat != null) {
            // Parsing in UTC makes the result independent of the JVM's default time zone.
            dateFormat.setTimeZone(TimeZoneUtil.getUTCTimeZone());
            Timestamp timestamp = new Timestamp(dateFormat.parse(value).getTime());
            return timestamp;
          }
          this.core.getLogger("ConnectionBus").warn("Could not determine date format of '" + value + "'. Did not copy default value.");
          return null;
        } catch (ParseException e) {
          this.core.getLogger("ConnectionBus").warn("Failed to parse date default value '" + value + "'", e);
          return null;
        }
      }
    return value;
  }

  /**
   * Adds one insert-select per ancestor strictly between the source path and its root. Each copies
   * targetRecord from path's table into that ancestor's primary key, along with the same system
   * column value as the root insert. For source path R > A > B only A's table gets a command: B is
   * the starting point, and R is skipped because addInsertCommands covers the root.
   */
  protected void addAncestorCommands(List<SQLCommand> commands, AssociationLink association, AssociationPath path, ColumnRef targetRecord, String systemColumnName, ColumnRef parent) {
    AssociationPath parentPath = association.getSourcePath();
    while (parentPath.getParent() != null) {
      parentPath = parentPath.getParent();
      // The root has no parent, so after continue the loop condition fails and the walk ends.
      if (parentPath.getParent() == null) {
        continue;
      }

      ColumnRef writeColumnReference = getSinglePrimaryKey(parentPath.getTable());
      String insertColumnName = writeColumnReference.getName();

      // parent serves only as a flag here, making the same choice of system column value as
      // addInsertCommands.
      if (parent != null) {
        SelectorLocation systemColumn = new SelectorLocation(systemColumnName);
        addInsertSelectCommand(commands, path.getTable(), targetRecord, systemColumn, parentPath.getTable(), insertColumnName);
      }
      else {
        SelectColumn value = new ValueString(path.getEntityName());
        addInsertSelectCommand(commands, path.getTable(), targetRecord, value, parentPath.getTable(), insertColumnName);
      }
    }
  }

  /**
   * Joins table and column with a dot, so T and ID give T.ID; the correlated subqueries use this
   * to tell the tables apart.
   */
  protected static SelectorLocation qualifyName(String entityName, String attributeColumnName)
  {
    return new SelectorLocation(entityName + "." + attributeColumnName);
  }

  protected SqlGenerator getSqlGenerator() {
    return this.sqlGenerator;
  }

  protected ColumnMapping getMapping() {
    return this.mapping;
  }

  protected DataStoreMetadata getSystemColumns() {
    return this.systemColumns;
  }

  public LocalComponent getComponent() {
    return this.component;
  }
}
