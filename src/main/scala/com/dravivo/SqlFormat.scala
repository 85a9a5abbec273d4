package com.dravivo

/** Layout of rendered SQL. */
object SqlFormat {
  /** Starts a new line in a statement, indented. */
  def appendNewLine(builder: java.lang.StringBuilder): Unit = builder.append(System.lineSeparator).append("    ")
}
