package com.dravivo

import com.dravivo.connectionbus.retrieve.query.oql.SelectorLocation
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive

/**
 * A column of a translated query: "alias.column" in SQL, named in the result by its column alias.
 * It knows whether it is the primary key (the object id), an object id of an association (a
 * foreign key), read-only, and the attribute it holds.
 */
class AliasedSelectorLocation(name: String, columnAlias: String) extends SelectorLocation(name, columnAlias) {
  private var primaryKey = false
  private var readOnly = false
  private var foreignKey = false
  private var metaPrimitive: IMetaPrimitive = _
  private var prefix: String = _
  private var owner: String = _
  private var sourceName: String = _

  def getColumnAlias: String = getUniqueName

  def isPrimaryKey: Boolean = primaryKey

  def setPrimaryKey(value: Boolean): Unit = primaryKey = value

  def isReadOnly: Boolean = readOnly

  def setReadOnly(value: Boolean): Unit = readOnly = value

  def isForeignKey: Boolean = foreignKey

  def setForeignKey(value: Boolean): Unit = foreignKey = value

  def getMetaPrimitive: IMetaPrimitive = metaPrimitive

  def setMetaPrimitive(primitive: IMetaPrimitive): Unit = metaPrimitive = primitive

  /** The attribute's type; ids are longs. */
  override def getPrimitiveType: IMetaPrimitive.PrimitiveType =
    if (metaPrimitive != null) metaPrimitive.getType
    else if (primaryKey || foreignKey) IMetaPrimitive.PrimitiveType.Long
    else null

  /** The path the member was reached by, before the member (e.g. "Sales.Order_Customer/Sales.Customer"). */
  def getPrefix: String = prefix

  def setPrefix(value: String): Unit = prefix = value

  /** The entity the member belongs to. */
  def getOwner: String = owner

  def setOwner(value: String): Unit = owner = value

  /** The selector the column was made from. */
  def getSourceName: String = sourceName

  def setSourceName(value: String): Unit = sourceName = value

  override def setAlias(alias: String): AliasedSelectorLocation = {
    super.setAlias(alias)
    this
  }

  override def clone(): AliasedSelectorLocation = super.clone().asInstanceOf[AliasedSelectorLocation]
}
