package com.dravivo

import java.util.concurrent.ConcurrentHashMap

/**
 * What the connection bus works out once and uses again: the table schemas of stores (by entity or
 * association) and the SQL of inserts and deletes. Shared by all requests, so thread-safe.
 */
class ConnectionBusCache {
  private val schemas = new ConcurrentHashMap[String, DataTableSchema]()
  private val sql = new ConcurrentHashMap[String, String]()
  private val deleteSql = new ConcurrentHashMap[String, String]()

  def getSchema(key: String): DataTableSchema = schemas.get(key)

  def putSchema(key: String, schema: DataTableSchema): Unit = schemas.put(key, schema)

  def getCachedSql(key: String): String = sql.get(key)

  def cacheSql(key: String, statement: String): Unit = sql.put(key, statement)

  def getCachedDeleteSql(schema: DataTableSchema): String = deleteSql.get(schema.buildKey)

  def cacheDeleteSql(schema: DataTableSchema, statement: String): Unit = deleteSql.put(schema.buildKey, statement)
}
