/*
 * buildCommands is the only entry point: it reads the stored schema, or queues the runtime's
 * tables when the database is new, and builds the wanted schema from persistable meta objects. It
 * then walks tables and then associations, queuing drops for ids gone from the model before
 * creates and alters. alterTable handles each entity found in both schemas. The private helpers
 * turn definitions into Table, Column, Index and Sequence objects, which Dialect renders into the
 * one shared command list. Nothing runs here except the two reads (readStoredSchema,
 * highestNumber), so the order of the list is the order of execution.
 */
package com.dravivo

import java.sql.Types
import java.{util => ju}
import java.util.UUID

import com.dravivo.connectionbus.retrieve.query.oql._
import com.dravivo.core.objectmanagement.{DravivoIdentifier, MetaObject}
import com.dravivo.languages.expressions.AggregateFunction
import com.dravivo.systemwideinterfaces.SystemModuleConstants
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand
import com.dravivo.systemwideinterfaces.core.meta.{IMetaAssociation, IMetaObject, IMetaPrimitive}

import scala.collection.JavaConverters._

/**
 * Builds the DDL that brings the database in step with the model. It compares the schema the runtime
 * stored in its own tables (read by SchemaLoader) with the schema the model asks for, by the
 * model's GUIDs: entities not stored get a table (with their autonumber sequences and indexes),
 * stored ones no longer in the model lose theirs; renamed ones are renamed; attributes are added,
 * dropped, renamed or given a new type; associations get, lose or rename their link tables. Each
 * change is written to the stored schema as well (SqlCommandBuilder). A new database first gets the
 * runtime's own tables.
 */
class MetaObjectSqlBuilder(dataStore: JdbcDataStore) {
  /**
   * Source of the meta objects that modelSchema turns into table definitions.
   */
  private val core = dataStore.getComponent.core
  private val metaData = dataStore.getVersionInfo
  /**
   * Table and column names of the runtime's own schema tables; createRuntimeTables creates them
   * and SchemaLoader reads them.
   */
  private val names = new IdMappingColumns(metaData)
  /**
   * Length of text columns holding GUIDs: the canonical text form of a UUID has 36 characters.
   */
  private val guid = 36

  /**
   * Returns the commands in the order they must run; every Dialect and SqlCommandBuilder call
   * below appends to this one list.
   */
  def buildCommands(schemaInfo: SchemaInfo): ju.Collection[SQLCommand] = {
    val commands = new ju.ArrayList[SQLCommand]()
    val dialect = Dialect.create(dataStore)
    val writer = new SqlCommandBuilder(dataStore)
    val stored =
      // A null version marks a new database, so no stored schema is read and the empty set makes
      // every model entity and association count as new.
      if (schemaInfo.getVersion == null) {
        createRuntimeTables(dialect, commands)
        new ObjectTableSet
      } else readStoredSchema()
    val model = modelSchema()
    // Tables are matched by id (GUID), not by name, so a renamed entity reaches alterTable instead
    // of being dropped and created again.
    val existing = stored.getTables.asScala.map(t => t.getId -> t).toMap

    for (table <- stored.getTables.asScala if model.findEntity(table.getId) == null) {
      // Sequences are dropped before their table; the stored page record goes last.
      for (column <- table.getColumns.asScala if column.isAutoNumber) dialect.renderDropSequence(commands, sequence(column))
      dialect.renderDropTable(commands, new Table(table.getStorageName))
      writer.deletePage(commands, table)
    }
    for (table <- model.getTables.asScala) existing.get(table.getId) match {
      case None =>
        // The DDL table is kept so that its indexes are resolved against the columns it was
        // created with.
        val ddl = ddlTable(table)
        dialect.renderCreateTable(commands, ddl)
        for (column <- table.getColumns.asScala if column.isAutoNumber) dialect.renderCreateSequence(commands, sequence(column))
        for (index <- table.getIndexes.asScala) dialect.renderCreateIndex(commands, ddlIndex(index, ddl))
        writer.insertPage(commands, table)
      case Some(old) => alterTable(dialect, writer, old, table, commands)
    }

    // Associations are matched by id as well; a link table of an association gone from the model
    // is dropped with its stored record.
    val storedAssociations = stored.getAssociations.asScala.map(a => a.getId -> a).toMap
    val modelAssociations = model.getAssociations.asScala
    for (association <- storedAssociations.values if !modelAssociations.exists(_.getId == association.getId)) {
      dialect.renderDropTable(commands, new Table(association.getStorageName))
      writer.deleteRecord(commands, association)
    }
    for (association <- modelAssociations) storedAssociations.get(association.getId) match {
      case None =>
        val link = linkTable(association)
        dialect.renderCreateTable(commands, link)
        dialect.renderCreateIndex(commands, new Index(association.getIndexName, link,
          ju.Arrays.asList(new IndexColumn(link.getColumn(association.getChildColumnName)))))
        writer.insertRecord(commands, association)
      // An association counts as changed if its storage name, either column name or its name
      // differs; a change of name alone only updates the stored record.
      case Some(old) if old.getStorageName != association.getStorageName || old.getParentColumnName != association.getParentColumnName ||
        old.getChildColumnName != association.getChildColumnName || old.getName != association.getName =>
        // The link table is built from the stored names, so that column renames address columns
        // that still exist. The table rename comes last, because these column commands still name
        // the old table.
        val link = linkTable(old)
        if (old.getParentColumnName != association.getParentColumnName)
          dialect.renderAlterColumnName(commands, link.getColumn(old.getParentColumnName), association.getParentColumnName)
        if (old.getChildColumnName != association.getChildColumnName)
          dialect.renderAlterColumnName(commands, link.getColumn(old.getChildColumnName), association.getChildColumnName)
        if (old.getStorageName != association.getStorageName) dialect.renderTableName(commands, link, association.getStorageName)
        writer.updateRecord(commands, association)
      // Unchanged associations produce no command.
      case _ =>
    }
    commands
  }

  /**
   * The table rename is queued first, so every later column and index command addresses the table
   * by its new storage name (renamed).
   */
  private def alterTable(dialect: Dialect, writer: SqlCommandBuilder, old: TableDefinition, table: TableDefinition, commands: ju.List[SQLCommand]): Unit = {
    val ddl = new Table(old.getStorageName)
    if (old.getStorageName != table.getStorageName) dialect.renderTableName(commands, ddl, table.getStorageName)
    // The stored page record is rewritten when the storage name, the name or the generalization id
    // changes.
    if (old.getStorageName != table.getStorageName || old.getName != table.getName || old.getParentId != table.getParentId)
      writer.updatePage(commands, table)
    val renamed = new Table(table.getStorageName)
    // Columns whose id is absent from the model are dropped, along with their sequence and stored
    // item.
    for (column <- old.getColumns.asScala if table.findAttribute(column.getId) == null) {
      dialect.renderDropColumn(commands, ddlColumn(renamed, column))
      if (column.isAutoNumber) dialect.renderDropSequence(commands, sequence(column))
      writer.deleteItem(commands, column)
    }
    for (column <- table.getColumns.asScala) old.findAttribute(column.getId) match {
      // A column new to the table is added. A new autonumber column gets a sequence that continues
      // after the rows already there: with start value 1 and highest number 40, its current value
      // is 41. highestNumber queries the stored name, because a queued rename has not run yet.
      case null =>
        dialect.renderUpdateColumn(commands, ddlColumn(renamed, column))
        if (column.isAutoNumber) {
          val stat = column.getAutoNumberSequence
          column.setSequence(new AutoNumberSequence(column, stat.getName, stat.getStartValue, stat.getStartValue + highestNumber(old)))
          dialect.renderCreateSequence(commands, sequence(column))
        }
        writer.insertItem(commands, column)
      case previous =>
        var changed = false
        if (previous.getStorageName != column.getStorageName) {
          dialect.renderAlterColumnName(commands, ddlColumn(renamed, previous), column.getStorageName)
          changed = true
        }
        // A type change that cannot be converted drops and re-adds the column, so its values are
        // lost. For example, NVARCHAR to INTEGER is handled this way, while INTEGER to NVARCHAR is
        // altered in place.
        if (previous.getType != column.getType && !convertible(previous.getType, column.getType)) {
          dialect.renderDropColumn(commands, ddlColumn(renamed, column))
          dialect.renderUpdateColumn(commands, ddlColumn(renamed, column))
          changed = true
        } else if (previous.getType != column.getType || previous.getLength != column.getLength) {
          // The old column is addressed by its new storage name, because any rename was queued
          // just above.
          dialect.renderAlterColumnType(commands, ddlColumn(renamed, column.getStorageName, previous), ddlColumn(renamed, column))
          changed = true
        }
        // The stored item is updated on any rename or type change, and also when only the name or
        // default value differs.
        if (changed || previous.getName != column.getName || previous.getDefaultValue != column.getDefaultValue) writer.updateItem(commands, column)
        (previous.getAutoNumberSequence, column.getAutoNumberSequence) match {
          case (null, null) =>
          case (null, added) =>
            dialect.renderCreateSequence(commands, sequence(column))
            writer.insertStat(commands, added)
          case (removed, null) =>
            dialect.renderDropSequence(commands, sequence(previous))
            writer.deleteStat(commands, removed)
          case (before, after) if before.getName != after.getName =>
            dialect.renderAlterSequenceName(commands, sequence(previous), after.getName)
            writer.updateStatName(commands, after)
          case _ =>
        }
    }
    for (index <- old.getIndexes.asScala if !table.getIndexes.asScala.exists(_.getId == index.getId)) {
      // Index changes are also matched by id. A drop needs only the index name, so no columns are
      // given.
      dialect.renderDropIndex(commands, new Index(index.getName, renamed, new ju.ArrayList[IndexColumn]()))
      writer.deleteSection(commands, index)
    }
    for (index <- table.getIndexes.asScala if !old.getIndexes.asScala.exists(_.getId == index.getId)) {
      // A full DDL table of the new definition is built so that index columns resolve to their new
      // storage names.
      dialect.renderCreateIndex(commands, ddlIndex(index, ddlTable(table)))
      writer.insertSection(commands, index)
    }
  }

  // the schema the model asks for

  private def modelSchema(): ObjectTableSet = {
    // Only persistable entities get tables; associations are added after all entities, so both
    // ends can be found by GUID.
    val schema = new ObjectTableSet
    val entities = core.getMetaObjects.asScala.filter(e => e.isPersistable.booleanValue).toSeq
    for (entity <- entities) schema.addEntity(entityTable(entity))
    for (entity <- entities; association <- entity.getDeclaredMetaAssociationsParent.asScala
         if !SystemMembers.contains(association.getName) && association.getChild.isPersistable.booleanValue) {
      val parent = schema.findEntity(entity.getModelGUID)
      val child = schema.findEntity(association.getChild.getModelGUID)
      parent.addAssociation(new AssociationDefinition(association.getModelGUID, association.getName,
        metaData.getAssociationTableName(association), parent, child, metaData.getParentColumnName(association), metaData.getChildColumnName(association)))
    }
    schema
  }

  private def entityTable(entity: IMetaObject): TableDefinition = {
    val tableName = metaData.getTableName(entity)
    // Null for an entity without a generalization.
    val superId = Option(entity.getSuperObject).map(_.getModelGUID).orNull
    val table = new TableDefinition(entity.getModelGUID, entity.getName, tableName, superId)
    // Only an entity with no generalization gets the system reference columns, as BIGINT columns
    // without length or default.
    if (entity.getSuperObject == null) {
      for (association <- entity.getDeclaredMetaAssociationsParent.asScala if SystemMembers.contains(association.getName))
        table.addAttribute(new ColumnDefinition(association.getModelGUID, table, association.getName,
          metaData.getReferenceColumnName(association), Types.BIGINT, 0, null))
    }
    // An entity with specializations gets a type column whose default is the entity's own name, so
    // rows hold the name of their entity.
    if (!entity.getSubObjects.isEmpty)
      table.addAttribute(new ColumnDefinition(memberId(entity, metaData.getTypeColumnName), table, metaData.getTypeColumnName,
        metaData.getTypeColumnName, Types.NVARCHAR, 255, entity.getName))
    // Only declared, non-virtual primitives get columns here; inherited ones live in their
    // generalizations' tables.
    for (primitive <- entity.getNonVirtualDeclaredMetaPrimitives.asScala if !isFileContents(entity, primitive)) {
      val columnName = metaData.getColumnName(primitive)
      val column = new ColumnDefinition(primitive.getModelGUID, table, primitive.getName, columnName,
        metaData.getSqlType(primitive.getType), metaData.getColumnLength(primitive), primitive.getDefaultValue)
      if (primitive.getType == IMetaPrimitive.PrimitiveType.AutoNumber) {
        // The trimmed default value is the start value, and null or blank means 1: " 100 " starts
        // at 100. Start and current value are equal for a new column.
        val start = Option(primitive.getDefaultValue).filter(_.trim.nonEmpty).map(_.trim.toLong).getOrElse(1L)
        column.setSequence(new AutoNumberSequence(column, metaData.getSequenceName(tableName, columnName), start, start))
      }
      table.addAttribute(column)
    }
    entity match {
      case meta: MetaObject =>
        // Only MetaObject instances carry index definitions. Indexes are named from the table name
        // plus "$index" and a number counting from 1, and an index's id is its GUID or, failing
        // that, its id.
        for ((index, n) <- meta.getEntity.getIndexes.asScala.zipWithIndex) {
          val indexId = Option(index.getGUID).getOrElse(index.getId())
          val definition = new IndexDefinition(indexId, table, metaData.getColumnName(tableName + "$index", n + 1))
          // An index attribute with no column of the same name adds no index column.
          for (attribute <- index.getAttributePointers.asScala; column <- table.getColumns.asScala.find(_.getName == attribute.getName))
            definition.addColumn(new IndexColumn(indexId, column, SortOrder.ASC))
          table.addIndex(definition)
        }
      case _ =>
    }
    table
  }

  /** The contents of a file document are kept in a file, not in its table. */
  private def isFileContents(entity: IMetaObject, primitive: IMetaPrimitive): Boolean =
    primitive.getType == IMetaPrimitive.PrimitiveType.Binary && entity.isFileDocument && primitive.getName == "Contents"

  private def memberId(entity: IMetaObject, member: String): UUID =
    // A name-based UUID of the entity's GUID and the member name yields the same id on every
    // build, so the type column is matched by id across runs like any model member.
    UUID.nameUUIDFromBytes((entity.getModelGUID + "/" + member).getBytes("UTF-8"))

  // the schema in the database's tables

  private def readStoredSchema(): ObjectTableSet = {
    val tables = new ObjectTableSet
    val connection = dataStore.getConnection
    // Statement and connection are closed even when loading fails.
    try {
      val statement = connection.createStatement()
      try new SchemaLoader(dataStore.getComponent).loadSchema(names, tables, dataStore.getQueryBuilder, statement)
      finally statement.close()
    } finally connection.close()
    tables
  }

  // DDL objects

  private def ddlTable(table: TableDefinition): Table = {
    val ddl = new Table(table.getStorageName)
    // Every entity table starts with a BIGINT id column, which alone forms the primary key named
    // after the table plus "$pk".
    val id = ddl.addColumn(new Column(ddl, metaData.getIdColumn, Types.BIGINT, 0, null, true, false))
    for (column <- table.getColumns.asScala) ddl.addColumn(ddlColumn(ddl, column))
    ddl.setPrimaryKey(new PrimaryKey(table.getStorageName + "$pk", ju.Arrays.asList(id)))
    ddl
  }

  private def ddlColumn(table: Table, column: ColumnDefinition): Column = ddlColumn(table, column.getStorageName, column)

  /**
   * The separate name lets alterTable describe a stored column under its new storage name while
   * keeping its old type and length.
   */
  private def ddlColumn(table: Table, name: String, column: ColumnDefinition): Column =
    new Column(table, name, column.getType, column.getLength, column.getDefaultValue, false, column.isAutoNumber)

  private def ddlIndex(index: IndexDefinition, table: Table): Index = {
    // Index columns carry column ids, which are mapped through the definition's attributes to
    // storage names and then to the DDL table's columns.
    val columns = index.getColumns.asScala.map(c => new IndexColumn(table.getColumn(index.entity.findAttribute(c.getColumnId).getStorageName)))
    new Index(index.getName, table, new ju.ArrayList[IndexColumn](columns.asJava))
  }

  /** The sequence of an autonumber column, starting at the sequence's current value. */
  private def sequence(column: ColumnDefinition): Sequence = {
    val definition = column.getAutoNumberSequence
    // The sequence is rendered from its current value, not its start value, so a re-created
    // sequence continues numbering.
    new Sequence(definition.getName, definition.getCurrentValue)
  }

  /**
   * The highest object number in an entity's table: a new autonumber column numbers the rows there
   * are from their ids (UpdateColumnRenderer), so its sequence goes on after them.
   */
  private def highestNumber(table: TableDefinition): Long = {
    // Runs MAX(id BITAND NumberMask) over the stored table, with the mask passed as the query's
    // single parameter. On an empty table MAX yields SQL NULL, which getLong reads as 0.
    val query = new SelectQuery
    val masked = new SelectColumnGroup().add(new SelectorLocation(metaData.getIdColumn))
      .add(ValueUnknown.getInstanceWithValue(java.lang.Long.valueOf(DravivoIdentifier.NumberMask)).setOperatorType(SelectColumn.OperatorType.BITAND))
    query.setSelectColumns(new SelectColumns(new AggregateExpr(AggregateFunction.MAX, masked)))
    query.addFrom(table.getStorageName)
    val sql = dataStore.getQueryBuilder.toSql(null, query)
    val connection = dataStore.getConnection
    try {
      val statement = connection.prepareStatement(sql.toString)
      try {
        statement.setObject(1, sql.getParameters.get(0).getParameterValue)
        val results = statement.executeQuery()
        if (results.next()) results.getLong(1) else 0L
      } finally statement.close()
    } finally connection.close()
  }

  /** Whether the database converts a column's values to the new type; else the column is made anew. */
  private def convertible(from: Int, to: Int): Boolean = {
    // Numeric types convert to any numeric type or to NVARCHAR, and NVARCHAR converts to NVARCHAR
    // (a length change). Every other pair, such as BOOLEAN to INTEGER, counts as not convertible.
    val numbers = Set(Types.INTEGER, Types.SMALLINT, Types.BIGINT, Types.DECIMAL, Types.DOUBLE)
    (numbers(from) && (numbers(to) || to == Types.NVARCHAR)) || (from == Types.NVARCHAR && to == Types.NVARCHAR)
  }

  private def linkTable(association: AssociationDefinition): Table = {
    val link = new Table(association.getStorageName)
    // Both link columns are BIGINT and together form the primary key, so a parent and child pair
    // can occur only once.
    val parent = link.addColumn(new Column(link, association.getParentColumnName, Types.BIGINT, 0, null, true, false))
    val child = link.addColumn(new Column(link, association.getChildColumnName, Types.BIGINT, 0, null, true, false))
    link.setPrimaryKey(new PrimaryKey(association.getStorageName + "$pk", ju.Arrays.asList(parent, child)))
    link
  }

  /** The runtime's own tables, of a new database. */
  private def createRuntimeTables(dialect: Dialect, commands: ju.List[SQLCommand]): Unit = {
    // Columns are added in the given order, and the key columns, in their given order, form the
    // primary key named after the table plus "$pk".
    def table(name: String, key: Seq[String], columns: (String, Int, Int)*): Unit = {
      val ddl = new Table(name)
      for ((column, sqlType, length) <- columns) ddl.addColumn(new Column(ddl, column, sqlType, length, null, key.contains(column), false))
      ddl.setPrimaryKey(new PrimaryKey(name + "$pk", new ju.ArrayList[Column](key.map(ddl.getColumn).asJava)))
      dialect.renderCreateTable(commands, ddl)
    }
    val text = Types.NVARCHAR
    table(names.tablesTable, Seq(names.tablesIdColumn), (names.tablesIdColumn, text, guid), (names.tablesNameColumn, text, 255),
      (names.tablesStorageNameColumn, text, 255), (names.tablesParentIdColumn, text, guid))
    table(names.columnsTable, Seq(names.columnsIdColumn), (names.columnsIdColumn, text, guid), (names.columnsTableIdColumn, text, guid),
      (names.columnsNameColumn, text, 255), (names.columnsStorageNameColumn, text, 255), (names.columnsTypeColumn, Types.INTEGER, 0),
      (names.columnsLengthColumn, Types.INTEGER, 0), (names.columnsDefaultValueColumn, text, 0), (names.columnsAutoNumberColumn, Types.BOOLEAN, 0))
    table(names.sequencesTable, Seq(names.sequencesColumnIdColumn), (names.sequencesColumnIdColumn, text, guid),
      (names.sequencesNameColumn, text, 255), (names.sequencesStartValueColumn, Types.BIGINT, 0), (names.sequencesCurrentValueColumn, Types.BIGINT, 0))
    table(names.associationsTable, Seq(names.associationsIdColumn), (names.associationsIdColumn, text, guid),
      (names.associationsNameColumn, text, 255), (names.associationsStorageNameColumn, text, 255), (names.associationsParentIdColumn, text, guid),
      (names.associationsChildIdColumn, text, guid), (names.associationsParentColumnNameColumn, text, 255),
      (names.associationsChildColumnNameColumn, text, 255), (names.associationsIndexNameColumn, text, 255), (names.associationsTypeColumn, text, 255))
    table(names.indexesTable, Seq(names.indexesIdColumn), (names.indexesIdColumn, text, guid), (names.indexesTableIdColumn, text, guid),
      (names.indexesNameColumn, text, 255))
    // Index columns are keyed by index id and ordinal together, so one index holds its columns in
    // order.
    table(names.indexColumnsTable, Seq(names.indexColumnsIndexIdColumn, names.indexColumnsOrdinalColumn), (names.indexColumnsIndexIdColumn, text, guid),
      (names.indexColumnsColumnIdColumn, text, guid), (names.indexColumnsDescendingColumn, Types.BOOLEAN, 0), (names.indexColumnsOrdinalColumn, Types.INTEGER, 0))
    table(names.versionLogTable, Seq(names.versionLogVersionColumn), (names.versionLogVersionColumn, text, 50),
      (names.versionLogDateColumn, Types.TIMESTAMP, 0), (names.versionLogKeyColumn, text, 50))
    table(names.getTableName, Seq(names.getGuidColumn), (names.getGuidColumn, text, guid), (names.getIndexColumn, Types.SMALLINT, 0),
      (names.getFlagColumn, Types.INTEGER, 0))
    table(names.getSequenceTableName, Seq(names.getKeyColumnName), (names.getKeyColumnName, Types.SMALLINT, 0), (names.getValueColumnName, Types.BIGINT, 0))
    table(names.getProjectTableName, Seq(names.getProjectIdColumn), (names.getProjectIdColumn, Types.INTEGER, 0),
      (names.getModelVersionColumn, text, 255), (names.getModelNameColumn, text, 255))
  }

  /**
   * Members stored as reference columns of root tables instead of link tables; used by both
   * modelSchema and entityTable.
   */
  private val SystemMembers = Set(SystemModuleConstants.OWNER, SystemModuleConstants.CHANGED_BY)
}
