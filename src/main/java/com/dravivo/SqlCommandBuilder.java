/*
 * Turns changes to table, column, index, association, auto-number sequence and version-log
 * definitions into SQL commands that write those definitions into a set of catalog tables. Each
 * public method builds an OQL query object (insert, update or delete) and renders it to SQL
 * through the datastore's query builder, using one shared system context. It then wraps the text
 * in a SqlCommandWrapper and appends it to the caller's list; no command is run here. Every
 * catalog table and column name comes from one IdMappingColumns instance. Composite methods such
 * as insertPage, deletePage and deleteItem append several commands in a fixed order, and inserts
 * put parent rows before the child rows that reference them.
 */
package com.dravivo;

import com.dravivo.connectionbus.retrieve.query.oql.DeleteQuery;
import com.dravivo.connectionbus.retrieve.query.oql.FromClause;
import com.dravivo.connectionbus.retrieve.query.oql.FromLocation;
import com.dravivo.connectionbus.retrieve.query.oql.InsertQuery;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumns;
import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.connectionbus.retrieve.query.oql.SelectorLocation;
import com.dravivo.connectionbus.retrieve.query.oql.SubQuery;
import com.dravivo.connectionbus.retrieve.query.oql.UpdateQuery;
import com.dravivo.connectionbus.retrieve.query.oql.UpdateTerm;
import com.dravivo.connectionbus.retrieve.query.oql.Value;
import com.dravivo.connectionbus.retrieve.query.oql.ValueBoolean;
import com.dravivo.connectionbus.retrieve.query.oql.ValueInt;
import com.dravivo.connectionbus.retrieve.query.oql.ValueNull;
import com.dravivo.connectionbus.retrieve.query.oql.ValueSequence;
import com.dravivo.connectionbus.retrieve.query.oql.ValueString;
import com.dravivo.connectionbus.retrieve.query.oql.ValueUnknown;
import com.dravivo.connectionbus.retrieve.query.oql.WhereClause;
import com.dravivo.connectionbus.retrieve.query.oql.WhereTerm;
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;
import com.dravivo.systemwideinterfaces.core.IContext;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Query objects are built fresh in every call and the fields are only assigned in the constructor,
 * so one builder can serve any number of calls with different command lists.
 */
public class SqlCommandBuilder {

    /**
     * Created once in the constructor and passed to every toSql call, so all SQL rendered by this
     * instance shares the same system context.
     */
    private final IContext context;
    /**
     * Renders the OQL query objects built below into SQL text; taken from the datastore's
     * getQueryBuilder.
     */
    private SqlGenerator converter;
    /**
     * Source of every catalog table and column name used below; built from the datastore's version
     * info.
     */
    private IdMappingColumns names;

    /**
     * All three collaborators are read from the datastore once here; later changes to the
     * datastore's query builder or version info are not seen by this instance.
     */
    public SqlCommandBuilder(JdbcDataStore pDatastore) {
        converter = pDatastore.getQueryBuilder();
        names = new IdMappingColumns(pDatastore.getVersionInfo());
        context = pDatastore.getComponent().core().createSystemContext();
    }

    /**
     * Appends the table's catalog row first, then one insert per column and one group per index.
     * Example: a table with 2 columns, one of them auto-numbered, and 1 index over 2 columns
     * yields 1 table row + 2 column rows + 1 sequence row + 1 index row + 2 entry rows = 7
     * commands.
     */
    public void insertPage(List<SQLCommand> pCommands, TableDefinition pTableDef) {
        InsertQuery ins = new InsertQuery();
        ins.setLocation(new FromLocation(names.tablesTable()));
        // Ids are stored in their toString form through string values, here and throughout this
        // class.
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.tablesIdColumn()), new ValueString(pTableDef.getId().toString())));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.tablesNameColumn()), new ValueString(pTableDef.getName())));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.tablesStorageNameColumn()), new ValueString(pTableDef.getStorageName())));
        // A null parent leaves the parent id column out of the insert entirely, so the row gets
        // the column's database default.
        if (pTableDef.getParentId() != null) {
            ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.tablesParentIdColumn()), new ValueString(pTableDef.getParentId().toString())));
        }
        pCommands.add(new SqlCommandWrapper(converter.toSql(context, ins)));
        // Each column goes through insertItem, so auto-numbered columns also get their sequence
        // row right after their column row.
        for (ColumnDefinition item : pTableDef.getColumns()) {
            insertItem(pCommands, item);
        }
        for (IndexDefinition section : pTableDef.getIndexes()) {
            insertSection(pCommands, section);
        }
    }
    
    /**
     * Rewrites name, storage name and parent id on the table row whose id matches; the id is only
     * used in the where clause, and column and index rows are left alone.
     */
    public void updatePage(List<SQLCommand> pCommands, TableDefinition pTableDef) {
        FromLocation from = new FromLocation(names.tablesTable());
        UpdateQuery up = new UpdateQuery(from);
        up.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.tablesNameColumn()), new ValueString(pTableDef.getName())));
        up.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.tablesStorageNameColumn()), new ValueString(pTableDef.getStorageName())));
        Value parentID;
        // Unlike insertPage, a null parent is written as an explicit SQL NULL, so a previously
        // stored parent id is cleared.
        if (pTableDef.getParentId() != null) {
            parentID = new ValueString(pTableDef.getParentId().toString());
        }
        else {
            parentID = ValueNull.getInstance();
        }
        up.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.tablesParentIdColumn()), parentID));

        WhereClause where = new WhereClause();
        WhereTerm wc1 = new WhereTerm();
        wc1.setLeftElementField(new SelectorLocation(names.tablesIdColumn()));
        wc1.setRightElementField(new ValueString(pTableDef.getId().toString()));
        where.addItem(wc1);
        up.setWhereClause(where);
        
        pCommands.add(new SqlCommandWrapper(converter.toSql(context, up)));
    }

    /**
     * Appends up to five deletes: the table row, the sequence rows of its columns, its column
     * rows, then its index rows and their entries; the last two appear only when the definition
     * lists at least one index.
     */
    public void deletePage(List<SQLCommand> pCommands, TableDefinition pTableDef) {
        DeleteQuery del = new DeleteQuery();
        del.setLocation(new FromLocation(names.tablesTable()));
        WhereClause where = new WhereClause();
        WhereTerm wc1 = new WhereTerm();
        wc1.setLeftElementField(new SelectorLocation(names.tablesIdColumn()));
        wc1.setRightElementField(new ValueString(pTableDef.getId().toString()));
        where.addItem(wc1);
        del.setWhereClause(where);
        pCommands.add(new SqlCommandWrapper(converter.toSql(context, del)));

        // Has to come before deletePageItems: the sequence delete finds its rows through a
        // subquery on the columns table by table id, which would match nothing once the column
        // rows are deleted.
        deleteNestedItems(pCommands, pTableDef);

        deletePageItems(pCommands, pTableDef);

        // Index entries are matched by index ids read from the in-memory definition, not from the
        // database, so this step does not depend on the index rows still being present.
        deletePageSections(pCommands, pTableDef);
    }
    
    /**
     * Deletes every index row whose table id matches, then the entries of the indexes listed in
     * the definition. With an empty index list nothing is appended, even if the database still
     * holds index rows for this table.
     */
    private void deletePageSections(List<SQLCommand> pCommands,
                                    TableDefinition pTableDef) {
        // The early return also skips deleteAllSectionEntries, which would append nothing for an
        // empty list anyway.
        if (pTableDef.getIndexes().size() < 1) {
            return;
        }
        DeleteQuery itemsDelete = new DeleteQuery();
        itemsDelete.setLocation(new FromLocation(names.indexesTable()));
        WhereClause where = new WhereClause();
        WhereTerm oqlCriteria = new WhereTerm();
        oqlCriteria.setLeftElementField(new SelectorLocation(names.indexesTableIdColumn()));
        oqlCriteria.setRightElementField(new ValueString(pTableDef.getId().toString()));
        where.addItem(oqlCriteria);
        itemsDelete.setWhereClause(where);
        pCommands.add(new SqlCommandWrapper(converter.toSql(context, itemsDelete)));
        
        deleteAllSectionEntries(pCommands, pTableDef);
    }

    /**
     * Writes one column row keyed by the column's id and its table's id; type and length are
     * stored as integer values and the auto-number flag as a boolean value.
     */
    public void insertItem(List<SQLCommand> pCommands, ColumnDefinition pItemDef) {
        InsertQuery ins = new InsertQuery();
        ins.setLocation(new FromLocation(names.columnsTable()));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.columnsIdColumn()), new ValueString(pItemDef.getId().toString())));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.columnsTableIdColumn()), new ValueString(pItemDef.getTableId().toString())));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.columnsNameColumn()), new ValueString(pItemDef.getName())));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.columnsStorageNameColumn()), new ValueString(pItemDef.getStorageName())));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.columnsTypeColumn()), new ValueInt(pItemDef.getType())));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.columnsLengthColumn()), new ValueInt(pItemDef.getLength())));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.columnsDefaultValueColumn()), new ValueString(pItemDef.getDefaultValue())));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.columnsAutoNumberColumn()), ValueBoolean.getInstance(pItemDef.isAutoNumber())));
        pCommands.add(new SqlCommandWrapper(converter.toSql(context, ins)));
        
        // The sequence row is appended right after the column row. insertStat reads the sequence's
        // column id, so a column flagged as auto-number needs a non-null sequence here.
        if (pItemDef.isAutoNumber()) {
            insertStat(pCommands, pItemDef.getAutoNumberSequence());
        }
    }
    
    /**
     * Overwrites every column attribute, including the owning table id, on the row matched by
     * column id. Sequence rows are not touched; updateStat, updateStatSize and updateStatName
     * build those commands.
     */
    public void updateItem(List<SQLCommand> pCommands, ColumnDefinition pItemDef) {
        FromLocation from = new FromLocation(names.columnsTable());
        UpdateQuery up = new UpdateQuery(from);
        up.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.columnsTableIdColumn()), new ValueString(pItemDef.getTableId().toString())));
        up.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.columnsNameColumn()), new ValueString(pItemDef.getName())));
        up.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.columnsStorageNameColumn()), new ValueString(pItemDef.getStorageName())));
        up.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.columnsTypeColumn()), new ValueInt(pItemDef.getType())));
        up.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.columnsLengthColumn()), new ValueInt(pItemDef.getLength())));
        up.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.columnsDefaultValueColumn()), new ValueString(pItemDef.getDefaultValue())));
        up.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.columnsAutoNumberColumn()), ValueBoolean.getInstance(pItemDef.isAutoNumber())));
        WhereClause where = new WhereClause();
        WhereTerm wc1 = new WhereTerm();
        wc1.setLeftElementField(new SelectorLocation(names.columnsIdColumn()));
        wc1.setRightElementField(new ValueString(pItemDef.getId().toString()));
        where.addItem(wc1);
        up.setWhereClause(where);
        
        pCommands.add(new SqlCommandWrapper(converter.toSql(context, up)));
    }

    /**
     * Appends the sequence delete from deleteItemNested when a sequence object is attached, then
     * the column row delete, then, for a column flagged as auto-number, a sequence delete keyed by
     * the same column id.
     */
    public void deleteItem(List<SQLCommand> pCommands, ColumnDefinition pItemDef) {
        deleteItemNested(pCommands, pItemDef);
        DeleteQuery del = new DeleteQuery();
        del.setLocation(new FromLocation(names.columnsTable()));
        WhereClause where = new WhereClause();
        WhereTerm wc1 = new WhereTerm();
        wc1.setLeftElementField(new SelectorLocation(names.columnsIdColumn()));
        wc1.setRightElementField(new ValueString(pItemDef.getId().toString()));
        where.addItem(wc1);
        del.setWhereClause(where);
        pCommands.add(new SqlCommandWrapper(converter.toSql(context, del)));
        
        if (pItemDef.isAutoNumber()) {
            deleteStat(pCommands, pItemDef.getAutoNumberSequence());
        }
    }

    /**
     * Keys off the presence of a sequence object rather than the isAutoNumber flag, and removes
     * sequence rows whose column id equals this column's id.
     */
    private void deleteItemNested(List<SQLCommand> pCommands, ColumnDefinition pItemDef) {
        if (pItemDef.getAutoNumberSequence() == null) {
            return; //Meaning there is no autonumber
        }
        DeleteQuery delNestedSql = new DeleteQuery();
        delNestedSql.setLocation(new FromLocation(names.sequencesTable()));
        WhereClause where2 = new WhereClause();
        WhereTerm wc2 = new WhereTerm();
        wc2.setLeftElementField(new SelectorLocation(names.sequencesColumnIdColumn()));
        wc2.setRightElementField(new ValueString(pItemDef.getId().toString()));
        where2.addItem(wc2);
        delNestedSql.setWhereClause(where2);
        pCommands.add(new SqlCommandWrapper(converter.toSql(context, delNestedSql)));        
    }

    /**
     * One statement removes every column row whose table id matches, so column rows not present in
     * the in-memory definition are removed as well.
     */
    private void deletePageItems(List<SQLCommand> pCommands, TableDefinition pTableDef) {
        DeleteQuery delAllItems = new DeleteQuery();
        delAllItems.setLocation(new FromLocation(names.columnsTable()));
        WhereClause where = new WhereClause();
        WhereTerm whereItem = new WhereTerm();
        whereItem.setLeftElementField(new SelectorLocation(names.columnsTableIdColumn()));
        whereItem.setRightElementField(new ValueString(pTableDef.getId().toString()));
        where.addItem(whereItem);
        delAllItems.setWhereClause(where);
        pCommands.add(new SqlCommandWrapper(converter.toSql(context, delAllItems)));
    }

    /**
     * Builds a delete on the sequences table whose column id is IN a subquery selecting the ids of
     * all column rows with this table id, so the sequences removed are those of the stored column
     * rows, not of the definition's column list.
     */
    private void deleteNestedItems(List<SQLCommand> pCommands, TableDefinition pTableDef) {
        DeleteQuery delNested = new DeleteQuery();
        delNested.setLocation(new FromLocation(names.sequencesTable()));
        SelectQuery selNestedSql = new SelectQuery();
        selNestedSql.setSelectColumns(new SelectColumns(new SelectorLocation(names.columnsIdColumn())));
        selNestedSql.setFrom(new FromClause(new FromLocation(names.columnsTable())));
        WhereClause where3 = new WhereClause();
        WhereTerm wc3 = new WhereTerm();
        wc3.setLeftElementField(new SelectorLocation(names.columnsTableIdColumn()));
        wc3.setRightElementField(new ValueString(pTableDef.getId().toString()));
        where3.addItem(wc3);
        selNestedSql.setWhere(where3);
        
        WhereClause where4 = new WhereClause();
        WhereTerm nestedInItems = new WhereTerm();
        nestedInItems.setWhereTermOperatorType(WhereTerm.WhereTermOperatorType.IN);
        nestedInItems.setLeftElementField(new SelectorLocation(names.sequencesColumnIdColumn()));
        nestedInItems.setRightElementField(new SubQuery(selNestedSql));
        where4.addItem(nestedInItems);
        delNested.setWhereClause(where4);
        pCommands.add(new SqlCommandWrapper(converter.toSql(context, delNested)));
    }
    
    /**
     * Writes the index row (id, table id, name) first, then one entry row per indexed column, so
     * the entries follow the row they reference.
     */
    public void insertSection(List<SQLCommand> pCommands, IndexDefinition pIndexDef) {
        InsertQuery ins = new InsertQuery();
        ins.setLocation(new FromLocation(names.indexesTable()));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.indexesIdColumn()), new ValueString(pIndexDef.getId().toString())));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.indexesTableIdColumn()), new ValueString(pIndexDef.getTableId().toString())));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.indexesNameColumn()), new ValueString(pIndexDef.getName())));
        pCommands.add(new SqlCommandWrapper(converter.toSql(context, ins)));
        insertSectionEntries(pCommands, pIndexDef);
    }
    
    /**
     * Deletes the index row by id, then its entry rows by index id.
     */
    public void deleteSection(List<SQLCommand> pCommands, IndexDefinition pIndexDef) {
        DeleteQuery del = new DeleteQuery();
        del.setLocation(new FromLocation(names.indexesTable()));
        WhereClause where = new WhereClause();
        WhereTerm wc1 = new WhereTerm();
        wc1.setLeftElementField(new SelectorLocation(names.indexesIdColumn()));
        wc1.setRightElementField(new ValueString(pIndexDef.getId().toString()));
        where.addItem(wc1);
        del.setWhereClause(where);
        pCommands.add(new SqlCommandWrapper(converter.toSql(context, del)));
        deleteSectionEntries(pCommands, pIndexDef);
    }
    
    /**
     * The ordinal is the position in the definition's column iteration order, starting at 0. The
     * descending flag is false only for SortOrder.ASC, and any other sort order is stored as true.
     * Example: columns (A ASC, B DESC) give entry rows (A, false, 0) and (B, true, 1).
     */
    private void insertSectionEntries(List<SQLCommand> pCommands, IndexDefinition pIndexDef) {
        int index = 0;
        for (IndexColumn item : pIndexDef.getColumns()) {
            InsertQuery insertQuery = new InsertQuery();
            insertQuery.setLocation(new FromLocation(names.indexColumnsTable()));
            insertQuery.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.indexColumnsIndexIdColumn()), new ValueString(pIndexDef.getId().toString())));
            insertQuery.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.indexColumnsColumnIdColumn()), new ValueString(item.getColumnId().toString())));
            insertQuery.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.indexColumnsDescendingColumn()), 
                    item.getSortOrder()==SortOrder.ASC ? ValueBoolean.getInstanceFalse():ValueBoolean.getInstanceTrue()));
            insertQuery.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.indexColumnsOrdinalColumn()), new ValueInt(index)));
            pCommands.add(new SqlCommandWrapper(converter.toSql(context, insertQuery)));
            index++;
        }
    }

    /**
     * Collects every index id of the table into one value sequence and issues a single IN delete
     * on the entries table. The size check keeps an empty IN list from being rendered; with no
     * indexes nothing is appended.
     */
    private void deleteAllSectionEntries(List<SQLCommand> pCommands, TableDefinition pTableDef) {
        Collection<IndexDefinition> indexes = pTableDef.getIndexes();
        if (indexes.size() > 0) {
            ValueSequence seq = new ValueSequence();
            for (IndexDefinition index : indexes) {
                seq.addValue(new ValueString(index.getId().toString()));
            }

            DeleteQuery itemsDelete = new DeleteQuery();
            itemsDelete.setLocation(new FromLocation(names.indexColumnsTable()));

            WhereClause where = new WhereClause();
            WhereTerm oqlCriteria = new WhereTerm();
            oqlCriteria.setWhereTermOperatorType(WhereTerm.WhereTermOperatorType.IN);
            oqlCriteria.setLeftElementField(new SelectorLocation(names.indexColumnsIndexIdColumn()));
            oqlCriteria.setRightElementField(seq);
            where.addItem(oqlCriteria);
            itemsDelete.setWhereClause(where);
            pCommands.add(new SqlCommandWrapper(converter.toSql(context, itemsDelete)));
        }
    }
    
    /**
     * Single-index counterpart of deleteAllSectionEntries, using an equality match on the index id
     * instead of IN.
     */
    private void deleteSectionEntries(List<SQLCommand> pCommands, IndexDefinition pIndexDef) {
        Value indexValue = new ValueString(pIndexDef.getId().toString());

        DeleteQuery itemsDelete = new DeleteQuery();
        itemsDelete.setLocation(new FromLocation(names.indexColumnsTable()));

        WhereClause where = new WhereClause();
        WhereTerm oqlCriteria = new WhereTerm();
        oqlCriteria.setLeftElementField(new SelectorLocation(names.indexColumnsIndexIdColumn()));
        oqlCriteria.setRightElementField(indexValue);
        where.addItem(oqlCriteria);
        itemsDelete.setWhereClause(where);
        pCommands.add(new SqlCommandWrapper(converter.toSql(context, itemsDelete)));
    }

    /**
     * Writes one association row. Parent and child are stored as the ids of the referenced
     * definitions, which are read directly, so both must be non-null.
     */
    public void insertRecord(List<SQLCommand> pCommands, AssociationDefinition pRecord) {
        InsertQuery ins = new InsertQuery();
        ins.setLocation(new FromLocation(names.associationsTable()));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.associationsIdColumn()), new ValueString(pRecord.getId().toString())));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.associationsNameColumn()), new ValueString(pRecord.getName())));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.associationsStorageNameColumn()), new ValueString(pRecord.getStorageName())));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.associationsParentIdColumn()), new ValueString(pRecord.getParent().getId().toString())));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.associationsChildIdColumn()), new ValueString(pRecord.getChild().getId().toString())));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.associationsParentColumnNameColumn()), new ValueString(pRecord.getParentColumnName())));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.associationsChildColumnNameColumn()), new ValueString(pRecord.getChildColumnName())));
        // A null index name leaves that column out of the insert.
        if (pRecord.getIndexName() != null) {
            ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.associationsIndexNameColumn()), new ValueString(pRecord.getIndexName())));
        }
        pCommands.add(new SqlCommandWrapper(converter.toSql(context, ins)));
    }

    /**
     * Overwrites every association attribute on the row matched by id.
     */
    public void updateRecord(List<SQLCommand> pCommands, AssociationDefinition pRecord) {
        FromLocation from = new FromLocation(names.associationsTable());
        UpdateQuery up = new UpdateQuery(from);
        up.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.associationsNameColumn()), new ValueString(pRecord.getName())));
        up.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.associationsStorageNameColumn()), new ValueString(pRecord.getStorageName())));
        up.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.associationsParentIdColumn()), new ValueString(pRecord.getParent().getId().toString())));
        up.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.associationsChildIdColumn()), new ValueString(pRecord.getChild().getId().toString())));
        up.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.associationsParentColumnNameColumn()), new ValueString(pRecord.getParentColumnName())));
        up.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.associationsChildColumnNameColumn()), new ValueString(pRecord.getChildColumnName())));
        // The value built here is the index name; a null index name is written as explicit SQL
        // NULL so a previously stored name is cleared.
        Value parentID;
        if (pRecord.getIndexName() != null) {
            parentID = new ValueString(pRecord.getIndexName());
        }
        else {
            parentID = ValueNull.getInstance();
        }
        up.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.associationsIndexNameColumn()), parentID));
        WhereClause where = new WhereClause();
        WhereTerm wc1 = new WhereTerm();
        wc1.setLeftElementField(new SelectorLocation(names.associationsIdColumn()));
        wc1.setRightElementField(new ValueString(pRecord.getId().toString()));
        where.addItem(wc1);
        up.setWhereClause(where);
        
        pCommands.add(new SqlCommandWrapper(converter.toSql(context, up)));
    }

    /**
     * Deletes only the association row matched by id; rows of the tables on either side are
     * untouched.
     */
    public void deleteRecord(List<SQLCommand> pCommands, AssociationDefinition pRecord) {
        DeleteQuery del = new DeleteQuery();
        del.setLocation(new FromLocation(names.associationsTable()));
        WhereClause where = new WhereClause();
        WhereTerm wc1 = new WhereTerm();
        wc1.setLeftElementField(new SelectorLocation(names.associationsIdColumn()));
        wc1.setRightElementField(new ValueString(pRecord.getId().toString()));
        where.addItem(wc1);
        del.setWhereClause(where);
        pCommands.add(new SqlCommandWrapper(converter.toSql(context, del)));
    }

    /**
     * Sequence rows are keyed by the id of the column they belong to, and every update and delete
     * method below finds the row through that same column id.
     */
    public void insertStat(List<SQLCommand> pCommands, AutoNumberSequence pAutoStat) {
        InsertQuery ins = new InsertQuery();
        ins.setLocation(new FromLocation(names.sequencesTable()));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.sequencesColumnIdColumn()), new ValueString(pAutoStat.getColumn().getId().toString())));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.sequencesNameColumn()), new ValueString(pAutoStat.getName())));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.sequencesStartValueColumn()), new ValueInt(pAutoStat.getStartValue())));
        // A null current value is stored as 0. Example: start value 100 with no current value yet
        // inserts start 100, current 0.
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.sequencesCurrentValueColumn()),
                pAutoStat.getCurrentValue() == null ? new ValueInt(0L) : new ValueInt(pAutoStat.getCurrentValue().longValue())));
        pCommands.add(new SqlCommandWrapper(converter.toSql(context, ins)));
    }

    /**
     * Changes name and start value but leaves the stored current value as it is; updateStatSize
     * writes that one separately.
     */
    public void updateStat(List<SQLCommand> pCommands, AutoNumberSequence pAutoStat) {
        FromLocation from = new FromLocation(names.sequencesTable());
        UpdateQuery up = new UpdateQuery(from);
        up.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.sequencesNameColumn()), new ValueString(pAutoStat.getName())));
        up.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.sequencesStartValueColumn()), new ValueInt(pAutoStat.getStartValue())));
        WhereClause where = new WhereClause();
        WhereTerm wc1 = new WhereTerm();
        wc1.setLeftElementField(new SelectorLocation(names.sequencesColumnIdColumn()));
        wc1.setRightElementField(new ValueString(pAutoStat.getColumn().getId().toString()));
        where.addItem(wc1);
        up.setWhereClause(where);
        
        pCommands.add(new SqlCommandWrapper(converter.toSql(context, up)));
    }
    
    /**
     * Writes only the current value, with null again stored as 0, on the row matched by the owning
     * column's id.
     */
    public void updateStatSize(List<SQLCommand> pCommands, AutoNumberSequence pAutoStat) {
        FromLocation from = new FromLocation(names.sequencesTable());
        UpdateQuery up = new UpdateQuery(from);
        up.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.sequencesCurrentValueColumn()), 
                pAutoStat.getCurrentValue() == null ? new ValueInt(0L) : new ValueInt(pAutoStat.getCurrentValue().longValue())));
        WhereClause where = new WhereClause();
        WhereTerm wc1 = new WhereTerm();
        wc1.setLeftElementField(new SelectorLocation(names.sequencesColumnIdColumn()));
        wc1.setRightElementField(new ValueString(pAutoStat.getColumn().getId().toString()));
        where.addItem(wc1);
        up.setWhereClause(where);
        
        pCommands.add(new SqlCommandWrapper(converter.toSql(context, up)));
    }    
    /**
     * Writes only the sequence name, matched by the owning column's id.
     */
    public void updateStatName(List<SQLCommand> pCommands, AutoNumberSequence pAutoStat) {
        FromLocation from = new FromLocation(names.sequencesTable());
        UpdateQuery up = new UpdateQuery(from);
        up.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.sequencesNameColumn()), new ValueString(pAutoStat.getName())));
        WhereClause where = new WhereClause();
        WhereTerm wc1 = new WhereTerm();
        wc1.setLeftElementField(new SelectorLocation(names.sequencesColumnIdColumn()));
        wc1.setRightElementField(new ValueString(pAutoStat.getColumn().getId().toString()));
        where.addItem(wc1);
        up.setWhereClause(where);
        
        pCommands.add(new SqlCommandWrapper(converter.toSql(context, up)));
    }
    
    
    /**
     * Deletes by the owning column's id, the same key deleteItemNested and insertStat use.
     */
    public void deleteStat(List<SQLCommand> pCommands, AutoNumberSequence pSeq) {
        DeleteQuery del = new DeleteQuery();
        del.setLocation(new FromLocation(names.sequencesTable()));
        WhereClause where = new WhereClause();
        WhereTerm wc1 = new WhereTerm();
        wc1.setLeftElementField(new SelectorLocation(names.sequencesColumnIdColumn()));
        wc1.setRightElementField(new ValueString(pSeq.getColumn().getId().toString()));
        where.addItem(wc1);
        del.setWhereClause(where);
        pCommands.add(new SqlCommandWrapper(converter.toSql(context, del)));
    }
    

    
    /**
     * The date becomes a java.sql.Timestamp with the same millisecond value and is passed through
     * ValueUnknown rather than a string or integer value; the key column gets the string form of
     * pParent.
     */
    public void insertLog(List<SQLCommand> pCommands, Version pVersion, Date pDate, Version pParent) {
        InsertQuery ins = new InsertQuery();
        ins.setLocation(new FromLocation(names.versionLogTable()));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.versionLogVersionColumn()), new ValueString(pVersion.toString())));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.versionLogDateColumn()), ValueUnknown.getInstanceWithValue(new Timestamp(pDate.getTime()))));
        ins.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.versionLogKeyColumn()), new ValueString(pParent.toString())));
        pCommands.add(new SqlCommandWrapper(converter.toSql(context, ins)));
    }
    
    /**
     * Writes the version's string form and the date, converted the same way as in insertLog, into
     * the version log table.
     */
    public void updateLogTime(List<SQLCommand> pCommands, Version pVersion, Date pDate) {
        UpdateQuery up = new UpdateQuery(new FromLocation(names.versionLogTable()));
        up.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.versionLogVersionColumn()), new ValueString(pVersion.toString())));
        up.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.versionLogDateColumn()), ValueUnknown.getInstanceWithValue(new Timestamp(pDate.getTime()))));
        pCommands.add(new SqlCommandWrapper(converter.toSql(context, up)));
    }    
    
    /**
     * Writes the given version's string form into the key column of the version log table.
     */
    public void updateLogKey(List<SQLCommand> pCommands, Version pVersion) {
        UpdateQuery up = new UpdateQuery(new FromLocation(names.versionLogTable()));
        up.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.versionLogKeyColumn()), new ValueString(pVersion.toString())));
        pCommands.add(new SqlCommandWrapper(converter.toSql(context, up)));
    }
}
