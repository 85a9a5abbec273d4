package com.dravivo

import java.util
import java.util.concurrent.Future

import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery

import scala.collection.JavaConverters._

/**
  * Holds the session together with the pending results of its (batched) queries.
  */
class QueryResultHolder(
  session: QuerySession,
  ids: List[java.lang.Long],
  futures: List[Future[QueryResult]]
) {

  /**
   * Null until the first successful getResult.
   */
  private var result: QueryResult = _

  /**
    * Get the session.
    */
  def getSession: QuerySession = session

  def getIds: List[java.lang.Long] = ids

  private def getCachedResult = result

  private def setCachedResult(value: QueryResult) = {
    result = value
  }

  /**
    * Get the (joined) tables for all (batched) ID's. Waits for data if required and caches data in the holder object.
    */
  def getResult: QueryResult = {
    // The lock ensures concurrent callers wait on the futures and fill the cache only once.
    this.synchronized {
      // A null fetch result is not cached, so later calls fetch again.
      if (getCachedResult == null)
        setCachedResult(fetchResult)
    }
    getCachedResult
  }

  /**
   * False for a null or empty table list.
   */
  final def hasTables(queryResult: QueryResult): Boolean = queryResult.getTables != null && queryResult.getTables.size > 0

  private final def extractTables(list: List[QueryResult]): List[ResultTable] = {
    list.filter(hasTables).map(_.getTables.get(0))
  }

  private final def fetchResult: QueryResult = {
    // Blocks on each future in list order; a failed query throws here, and null results are
    // dropped.
    val resultsWithTables = futures.map { _.get }.filter(_ != null)
    resultsWithTables.headOption match {
      case Some(firstResult) =>
        // For results A, B(b1, b2) and C with no tables, A is extended with [b1]: only the first
        // table of each later result is taken.
        val moreTables: util.List[ResultTable] = extractTables(resultsWithTables.tail).asJava
        firstResult.withTables(moreTables).build
      // Happens when there are no futures or every one returned null.
      case None =>
        null
    }
  }
}

object QueryResultHolder {
  def create(cm: QueryExecutor, session: QuerySession, query: SelectQuery, list: List[java.lang.Long]): QueryResultHolder = QueryResultHolderFactory.create(cm, session, query, list)
  def create(cm: QueryExecutor, session: QuerySession, query: SelectQuery, list: util.List[java.lang.Long]): QueryResultHolder = QueryResultHolderFactory.create(cm, session, query, list)
  def defaultBatchSize: Int = QueryResultHolderFactory.defaultBatchSize
}
