package com.dravivo.modules.exportmanager.interfaces.excel;

/** A column of an Excel grid; its cells are made on first use. */
public interface IExcelColumn {
  IExcelCell getCell(int row);

  void setCellType(IExcelCell.CellType cellType);

  void setAutoSizeColumn(boolean autoSize);

  IExcelCellStyle getStyle();

  void setStyle(IExcelCellStyle style);
}
