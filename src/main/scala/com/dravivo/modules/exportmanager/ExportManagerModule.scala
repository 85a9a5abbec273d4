package com.dravivo.modules.exportmanager

import java.{util => ju}

import com.dravivo.core.CoreException
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelGrid
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoObject}
import com.dravivo.{ExcelExporter, ExcelGrid}

/** Exports to Excel (.xls) files: grids filled by the caller, or the results of OQL queries, one sheet each. */
object ExportManagerModule {
  def createExcelGrid(): IExcelGrid = new ExcelGrid

  /** Writes the grid as the content of the file document, named fileName, and returns the document. */
  @throws[CoreException]
  def generateXLS(context: IContext, fileDocument: IDravivoObject, fileName: String, grid: IExcelGrid): IDravivoObject =
    ExcelExporter.exportGrids(context.getSession.getComponent, context, fileDocument, fileName, ju.Collections.singletonList(grid))

  /** Writes one sheet per OQL query (a header row, then its rows) as the content of the file document. */
  @throws[CoreException]
  def exportOqlTables(context: IContext, fileDocument: IDravivoObject, fileName: String, oqlQueries: ju.List[String],
                      autoSizeColumns: Boolean, columnHeaders: ju.List[String]): IDravivoObject =
    ExcelExporter.exportOqlTables(context.getSession.getComponent, context, fileDocument, fileName, oqlQueries, autoSizeColumns, columnHeaders)
}
