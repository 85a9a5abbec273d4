package com.dravivo.core.objectmanagement

import java.util

/** Validation messages for the members of one object (by its id), by member name. */
class DataValidationInfo(val guid: java.lang.Long) {
  val errorFields: util.Map[String, String] = new util.LinkedHashMap[String, String]()

  def addErrorField(memberName: String, message: String): Unit = errorFields.put(memberName, message)
}
