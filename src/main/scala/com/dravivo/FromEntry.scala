package com.dravivo

import com.dravivo.connectionbus.retrieve.query.oql.{FromClauseElement, FromLocation}
import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject

/**
 * A FROM or JOIN location of a query being translated: its entity (the last step of its path; none
 * for a sub query or "?"), its unique name in the query and the alias its table gets in SQL. An
 * entry is inlined once the translation uses it: the join rewriter then leaves it in place.
 */
class FromEntry(core: ICore, metaData: DataStoreMetadata, element: FromClauseElement) {
  private var used = false

  private lazy val metaObject: IMetaObject = element match {
    case location: FromLocation if location.getName != "?" => core.getMetaObject(location.getLastElement.stripPrefix("@"))
    case _ => null
  }

  def getElement: FromClauseElement = element

  def getMetaObject: IMetaObject = metaObject

  def getUniqueName: String = element.getUniqueName

  /** The alias of the location's table in SQL. */
  def getAlias: String = metaData.getUniqueAlias(getUniqueName)

  def markUsed(): Unit = used = true

  def isInlined: Boolean = used

  /** The id column of the location. */
  def getColumn: AliasedSelectorLocation = {
    val column = new AliasedSelectorLocation(getAlias + "." + metaData.getIdColumn, metaData.getIdColumn)
    column.setPrimaryKey(true)
    column.setAccessToAll()
    column
  }
}
