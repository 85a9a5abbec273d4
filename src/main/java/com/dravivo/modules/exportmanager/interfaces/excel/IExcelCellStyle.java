package com.dravivo.modules.exportmanager.interfaces.excel;

/** The look of a cell or column: text decoration and number/date format. */
public interface IExcelCellStyle {
  void setTextDecoration(boolean bold, boolean italic, boolean underline, boolean strikeout);

  void setDataFormat(String dataFormat);
}
