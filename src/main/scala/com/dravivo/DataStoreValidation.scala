package com.dravivo

/** The outcome of comparing the database with the model: the DDL commands that bring it in step. */
trait DataStoreValidation {
  def getDDLCommandList: java.util.List[String]
}
