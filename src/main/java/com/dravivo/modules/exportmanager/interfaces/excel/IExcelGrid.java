package com.dravivo.modules.exportmanager.interfaces.excel;

/** One sheet of an Excel export; its columns are made on first use. */
public interface IExcelGrid {
  String getName();

  IExcelCellStyle getDefaultStyle();

  IExcelColumn getColumn(int index);
}
