package com.dravivo.modules.exportmanager.interfaces.excel;

import java.text.DateFormat;

/** A cell of an Excel grid: its text, type, style and, for dates, the format its text is written in. */
public interface IExcelCell {
  enum CellType {
    STRING, NUMERIC, BOOLEAN, DATE
  }

  int getRow();

  int getColumn();

  String getContent();

  void setContent(String content);

  IExcelCellStyle getStyle();

  void setStyle(IExcelCellStyle style);

  boolean isDefaultStyle();

  void setDefaultStyle(boolean defaultStyle);

  CellType getCellType();

  void setCellType(CellType cellType);

  DateFormat getDateFormat();

  void setDateFormat(DateFormat dateFormat);

  float getHeight();

  void setHeight(float height);
}
