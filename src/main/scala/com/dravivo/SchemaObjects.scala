/*
 * Immutable holder for optional data rows, optional objects and an optional retrieval schema,
 * which ObjectRetrievalHandler returns as one result value.
 */
package com.dravivo

import com.dravivo.systemwideinterfaces.connectionbus.data.IDataRow
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.systemwideinterfaces.core.IDravivoObject

class SchemaObjects(rows: Option[List[IDataRow]], objects: Option[List[IDravivoObject]], schema: Option[IRetrievalSchema]) {

  def getRows = rows

  def getObjects = objects

  def getSchema = schema

}
