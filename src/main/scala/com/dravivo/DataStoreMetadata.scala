package com.dravivo

import java.sql.{ResultSet, Types}

import com.dravivo.connectionbus.ConnectionBusRuntimeException
import com.dravivo.systemwideinterfaces.connectionbus.DBMSType
import com.dravivo.systemwideinterfaces.core.meta.{IMetaAssociation, IMetaObject, IMetaPrimitive}
import com.dravivo.util.timezone.TimeZoneUtil

/**
 * How the model is stored in one kind of database: the names of the tables and columns of entities
 * and associations, the column types, the errors the database reports, and how it reads values.
 * An entity or association "Module.Name" is stored in table "module$name"; an attribute in a column
 * of its lower-case name; an association in a link table with one id column per side. Each
 * database type has its own subclass; forDbmsType gives a new one (it learns the database version).
 */
abstract class DataStoreMetadata {
  private var majorVersion = 0
  private var minorVersion = 0

  def getMajorVersion: Int = majorVersion

  def setMajorVersion(version: Int): Unit = majorVersion = version

  def getMinorVersion: Int = minorVersion

  def setMinorVersion(version: Int): Unit = minorVersion = version

  def getMaxIdentifierLength: Int

  // names of tables and columns

  def getTableName(entityName: String): String = resolveName(entityName.toLowerCase.replace('.', '$'), 1)

  def getTableName(metaObject: IMetaObject): String = getTableName(metaObject.getName)

  def getTableName(association: IMetaAssociation): String = getAssociationTableName(association)

  def getAssociationTableName(association: IMetaAssociation): String = getTableName(association.getName)

  /** The table of an entity as queries and inserts name it. */
  def getTableAlias(metaObject: IMetaObject): String = getTableName(metaObject)

  /** The alias of an entity's table in a query that names the entity without an alias. */
  def getDefaultAlias(entityName: String): String = getTableName(entityName)

  /** A query alias made of the given name, unique as the name is: one too long for the database ends in the whole name's hash. */
  def getUniqueAlias(name: String): String = {
    val alias = name.toLowerCase.replaceAll("[^a-z0-9_$]", "_")
    val hash = "$" + Integer.toHexString(alias.hashCode)
    if (alias.length <= getMaxIdentifierLength) alias else alias.substring(0, getMaxIdentifierLength - hash.length) + hash
  }

  def getIdColumn: String = "id"

  /** The column of a member (an attribute, System.owner or System.changedBy) or of the id. */
  def getColumnName(entityName: String, memberName: String): String =
    if (memberName.equalsIgnoreCase(getIdColumn)) getIdColumn else resolveName(memberName.toLowerCase.replace('.', '$'), 1)

  def getColumnName(primitive: IMetaPrimitive): String = getColumnName(primitive.getParent.getName, primitive.getName)

  /** The n-th name made of a name (n above 1 numbers it), within the database's identifier length. */
  def getColumnName(name: String, n: Int): String = resolveName(name, n)

  def getPrimitiveColumnName(primitive: IMetaPrimitive): String = getColumnName(primitive)

  /** The column of an association kept in the entity's own table (System.owner, System.changedBy). */
  def getReferenceColumnName(association: IMetaAssociation): String =
    getColumnName(association.getParent.getName, association.getName)

  /** The link table's column of the association's parent (the owner of the reference). */
  def getParentColumnName(association: IMetaAssociation): String = getTableName(association.getParent) + getIdColumn

  /** The link table's column of the association's child; numbered when both sides are one entity. */
  def getChildColumnName(association: IMetaAssociation): String = {
    val child = getTableName(association.getChild) + getIdColumn
    if (child == getParentColumnName(association)) resolveName(child, 2) else child
  }

  /** The column of the name of an object's own entity, in tables of entities that have specializations. */
  def getTypeColumnName: String = "submetaobjectname"

  def getSubObjectColumnName: String = getTypeColumnName

  /** The database sequence of an autonumber column. */
  def getSequenceName(tableName: String, columnName: String): String = resolveName(tableName + "$" + columnName, 1)

  /** The name, numbered when n is above 1, cut to the identifier length the database allows. */
  def resolveName(name: String, n: Int): String = {
    val suffix = if (n > 1) n.toString else ""
    val max = getMaxIdentifierLength - suffix.length
    (if (name.length > max) name.substring(0, max) else name) + suffix
  }

  // column types

  /** The java.sql.Types type of an attribute's column. */
  def getSqlType(primitiveType: IMetaPrimitive.PrimitiveType): Int = primitiveType match {
    case IMetaPrimitive.PrimitiveType.AutoNumber | IMetaPrimitive.PrimitiveType.Long => Types.BIGINT
    case IMetaPrimitive.PrimitiveType.Integer => Types.INTEGER
    case IMetaPrimitive.PrimitiveType.Float => Types.DOUBLE
    case IMetaPrimitive.PrimitiveType.Currency => Types.DECIMAL
    case IMetaPrimitive.PrimitiveType.Boolean => Types.BOOLEAN
    case IMetaPrimitive.PrimitiveType.DateTime => Types.TIMESTAMP
    case IMetaPrimitive.PrimitiveType.Binary => Types.BLOB
    case IMetaPrimitive.PrimitiveType.String | IMetaPrimitive.PrimitiveType.HashString | IMetaPrimitive.PrimitiveType.Enum => Types.NVARCHAR
  }

  /** The length of an attribute's column; 0 for text without a bound. */
  def getColumnLength(primitive: IMetaPrimitive): Int = primitive.getLength

  /** The type of a column as the database's DDL writes it: text of a length as VARCHAR of that length. */
  def getColumnType(column: Column): String = column.getSqlType match {
    case Types.NVARCHAR | Types.VARCHAR if column.getLength > 0 => "VARCHAR(" + column.getLength + ")"
    case other => getTypeName(other)
  }

  def getTypeName(sqlType: Int): String

  // errors

  /** The error after which connecting is not tried again: the database does not exist. */
  def getFatalError: SqlError

  /** The known error of this code and state that retrying cannot mend, or null. */
  def matchError(errorCode: Int, sqlState: String): SqlError

  /** The error of a database that is not there. */
  def missingDatabaseError: SqlError = getFatalError

  /** An error after which connecting is tried again at once; null when the database has none. */
  def transientError: SqlError = null

  /** An error after which connecting is tried again after a pause; null when the database has none. */
  def retryableError: SqlError = null

  /** What to do about a connection error of this code and state; null when there is no advice. */
  def helpMessage(errorCode: Int, sqlState: String): String

  /** The column whose default value is kept as text whatever its type. */
  def getStringDefaultColumnName: String = getTypeColumnName

  // values

  /** The value of a result column that has no attribute type, as the runtime's objects hold it. */
  def readValue(results: ResultSet, index: Int): AnyRef = results.getMetaData.getColumnType(index) match {
    case Types.TIMESTAMP | Types.TIMESTAMP_WITH_TIMEZONE =>
      val timestamp = results.getTimestamp(index, TimeZoneUtil.getNewUTCCalendar)
      if (timestamp == null) null else new java.util.Date(timestamp.getTime)
    case _ => results.getObject(index)
  }
}

object DataStoreMetadata {
  def forDbmsType(dbmsType: DBMSType): DataStoreMetadata = dbmsType match {
    case DBMSType.HSQLDB => new HsqldbTypeMapper
    case DBMSType.POSTGRESQL => new PostgresTypeMapper
    case DBMSType.SQLSERVER => new SqlServerTypeMapper
    case DBMSType.ORACLE => new OracleTypeMapper
    case other => throw new ConnectionBusRuntimeException("The database type " + other + " has no storage metadata.")
  }
}
