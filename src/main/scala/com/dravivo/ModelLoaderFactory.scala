/*
 * Builds a MetaDataCache from a metadata source, optionally over a given JDBC connection, by
 * delegating to MetaDataCacheBuilder.
 */
package com.dravivo

import java.sql.Connection

object ModelLoaderFactory {

  def createLoader(source: MetaDataSource): MetaDataCache = {
    MetaDataCacheBuilder.build(source)
  }

  def createLoader(source: MetaDataSource, connection: Connection): MetaDataCache = {
    MetaDataCacheBuilder.build(source, connection)
  }

}
