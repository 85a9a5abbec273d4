package com.dravivo

import java.{util => ju}

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.data.{IDataRow, IDataTable}
import com.dravivo.systemwideinterfaces.connectionbus.requests.StoreType

import scala.collection.JavaConverters._

/**
 * The rows of a query result or of a store request, with their schema. A result table may be paged:
 * its rows are then read from the database a fetch size at a time, as they are asked for. In a
 * nested result a table has a parent: the table whose rows its rows belong to. A specialization's
 * table (read-only, with a parent) is flattened into its parent's rows; the table of an
 * association's links may have a child, the table of the linked objects.
 */
class DataTable(schema: DataTableSchema, private var storeType: StoreType) extends IDataTable with java.lang.Iterable[IDataRow] {
  private val rows = new ju.ArrayList[DataRow]()
  private var rowsByKey: ju.Map[AnyRef, DataRow] = _
  private var parentTable: DataTable = _
  private var childTable: DataTable = _
  private var sourceName: String = _
  private var topLevel = true
  private var readOnly = false
  private var streaming = false
  private var tableName: String = _
  private var specificTableName: String = _
  private var totalRowCount = -1L
  private var pager: ExecutionLimiter = _
  private var fetchSize = 0
  private var core: ICore = _

  override def getSchema: DataTableSchema = schema

  /** A new row of this table's schema; it is in the table once added. */
  def newRow(): DataRow = new DataRow(schema, this)

  def addRow(row: DataRow): Unit = {
    row.setRowIndex(rows.size)
    rows.add(row)
    rowsByKey = null
  }

  override def getRows: ju.List[DataRow] = {
    loadAllPages()
    rows
  }

  override def getRowCount: Int = getRows.size

  /** The number of rows the query would give without paging, when it was counted; else the row count. */
  override def getTotalRowCount: Long = if (totalRowCount >= 0) totalRowCount else getRowCount

  def setRowCount(count: Long): Unit = totalRowCount = count

  override def iterator(): ju.Iterator[IDataRow] = new ju.ArrayList[IDataRow](getRows).iterator()

  def getRowByPrimaryKey(key: AnyRef): IDataRow = {
    if (rowsByKey == null) {
      val index = new ju.HashMap[AnyRef, DataRow]()
      getRows.asScala.foreach(row => index.putIfAbsent(row.getPrimaryKeyValue[AnyRef], row))
      rowsByKey = index
    }
    rowsByKey.get(key)
  }

  /** Adds the rows of a table of the same query (a next batch) to this one. */
  def merge(other: DataTable): Unit = other.getRows.asScala.foreach(addRow)

  // paging

  def setPager(pager: ExecutionLimiter): Unit = this.pager = pager

  def setFetchSize(size: Int): Unit = fetchSize = size

  /** Reads the next pages until one comes back short. */
  private def loadAllPages(): Unit = while (pager != null) {
    val before = rows.size
    pager.loadNextPage(fetchSize)
    if (rows.size - before < fetchSize) {
      pager.release()
      pager = null
    }
  }

  // nesting

  def getParentTable: DataTable = parentTable

  def setParentTable(table: DataTable): Unit = parentTable = table

  def getChildTable: DataTable = childTable

  /**
   * A table that belongs to another one (the links of an association) gets the table of its
   * objects as its child; any other table is the parent of the table given.
   */
  def addChild(table: DataTable): Unit = if (parentTable != null) childTable = table else table.setParentTable(this)

  /** The association whose objects this table holds, named by the parent's column of their ids. */
  def getParentAssociationName: String = sourceName

  def setSourceName(name: String): Unit = sourceName = name

  /** A specialization's table, whose columns go into its parent's rows. */
  def isFlattened: Boolean = readOnly && parentTable != null

  def isTopLevel: Boolean = topLevel

  def setTopLevel(value: Boolean): Unit = topLevel = value

  // the core

  def initializeCore(core: ICore): Unit = this.core = core

  def getCore: ICore = core

  /** Turns the object ids in the primary key and association columns into identifiers of the core's objects. */
  def attachCore(core: ICore): Unit = {
    val idColumns = schema.getColumnSchemas.asScala.filter(c => c.isPrimaryKey || (c.getMetaPrimitive == null &&
      c.getSelectColumnInfos != null && c.getSelectColumnInfos.asScala.exists(_.getAssociation != null)))
    rowsByKey = null
    for (row <- rows.asScala; column <- idColumns) row.getValue[AnyRef](null, column.getIndex) match {
      case id: java.lang.Long => row.setValue(column.getIndex, core.createDravivoIdentifier(id.longValue))
      case _ =>
    }
  }

  // flags

  def getStoreType: StoreType = storeType

  def setStoreType(value: StoreType): Unit = storeType = value

  def isReadOnly: Boolean = readOnly

  def setReadOnly(value: Boolean): Unit = readOnly = value

  def isStreaming: Boolean = streaming

  def setStreaming(value: Boolean): Unit = streaming = value

  def getTableName: String = tableName

  def setTableName(name: String): Unit = tableName = name

  def getSpecificTableName: String = specificTableName

  def setSpecificTableName(name: String): Unit = specificTableName = name

  def describe(indent: Int): String = {
    val text = new StringBuilder(schema.describe(indent))
    for (row <- rows.asScala) text.append(System.lineSeparator).append(row.describe(indent + 1))
    text.toString
  }

  override def toString: String = describe(0)
}
