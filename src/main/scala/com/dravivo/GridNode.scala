/*
 * Wraps a grid's retrieval schema with what exporting the grid needs: one ColumnSpec per column,
 * export settings keyed by button id, an editable flag, the row count and whether selection allows
 * several rows. Column specs, export settings and the editable flag are read from the grid once,
 * at construction. The row count and selection mode are read on each call.
 */
package com.dravivo

import java.util
import java.util.UUID

import scala.collection.JavaConverters._

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive
import com.dravivo.util.paths.AttributePath

class GridNode(val core: ICore,
               schema: IRetrievalSchema,
               val paths: java.util.List[AttributePath],
               name: String,
               extended: Boolean,
               grid: GridBase)
  extends SchemaHolder(core, schema, name, extended) with SizedNode {

  private val columns = grid.readColumns.asScala
  private val columnSpecs = {
    // columns and paths are paired up by position
    var index = 0
    // Assumes paths are in the same order as the grid columns and at least as many. The index
    // advances once for each column as map visits the columns in order.
    def spec(column: GridColumn) = {
      val path = paths.get(index)
      val captionId = String.valueOf(column.readCaption.getId)
      val metaPrimitive = path.getMetaPrimitive(core)
      val info = column.readFormattingInfo
      // Precision is kept only for decimal attributes, and the date format only for DateTime ones.
      // Other attributes get 0 and null, so readers must handle a null date format.
      val decimalPrecision = if (metaPrimitive.isDecimal) info.getDecimalPrecision else 0
      val format = if (metaPrimitive.getType == IMetaPrimitive.PrimitiveType.DateTime) info.getDateFormat else null
      index += 1
      new ColumnSpec(path, captionId, decimalPrecision, format, info.getCustomDateFormat)
    }

    columns map spec
  }

  private val exportConfigs: Map[UUID, ExportConfig] = {
    // Only CSV and Excel export buttons are kept. A CSV button brings its own separators and Excel
    // hint flag. An Excel button gets empty separators, no separator line and localized true, and
    // its Excel-date-type flag fills the format-friendly field.
    val buttons = grid.readControlBar.getNewButtons.asScala.filter {
      case _: CsvExportButton => true
      case _: ExcelExportButton => true
      case _ => false
    }.map {
      case path: CsvExportButton =>
        path.getId -> new ExportConfig(ExportType.CSV, path.readMaxNumberOfRows, false, path.readDecimalSeparator, path.readGroupSeparator, path.readDelimiter, path.readGenerateExcelHint, path.readUseGridDateFormat)
      case path: ExcelExportButton =>
        path.getId -> new ExportConfig(ExportType.EXCEL, path.readMaxNumberOfRows, path.readUseExcelDateType, "", "", "", false, true)
    }
    buttons.toMap
  }

  private val anyColumnEditable = {
    columns.exists(column => column.readEditable)
  }

  def hasEditableColumns = anyColumnEditable

  /**
   * Throws NoSuchElementException for an id that is not one of this grid's CSV or Excel export
   * buttons.
   */
  def getExportConfig(uuid: UUID): ExportConfig = exportConfigs(uuid)

  def toColumnSpecList: java.util.List[ColumnSpec] = columnSpecs.asJava

  def getCount = grid.readNumberOfRows

  /**
   * Both MULTI and SIMPLEMULTI count as multiple selection.
   */
  def isMultiple = (grid.readSelectionMode == SelectionMode.MULTI) || (grid.readSelectionMode == SelectionMode.SIMPLEMULTI)
}
