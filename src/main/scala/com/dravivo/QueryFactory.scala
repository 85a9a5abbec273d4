/*
 * Forwards metadata query creation and JDBC connection support checks unchanged to
 * MetaDataQueryFactory; the check may throw SQLException.
 */
package com.dravivo

import java.sql.{Connection, SQLException}

object QueryFactory {

  def createQuery(input: MetaDataSchema): MetaDataQuery = {
    MetaDataQueryFactory.createQuery(input)
  }

  @throws(classOf[SQLException])
  def isConnectionSupported(connection: Connection): Boolean = {
    MetaDataQueryFactory.isConnectionSupported(connection)
  }

}
