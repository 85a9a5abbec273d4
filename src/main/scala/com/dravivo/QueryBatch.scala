/*
 * Keeps a query tree, its batched ids and the pending futures of their data sets, and merges those
 * results into one data set the first time it is asked for. getDataSet runs fetchResult under the
 * instance lock, which blocks on each future in list order, then caches the merged set so later
 * calls reuse it.
 */
package com.dravivo

import java.{util => ju}
import java.util.concurrent.Future

import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery

import scala.collection.JavaConverters._

/**
  * Holds the query tree together with the pending results of its (batched) queries.
  */
class QueryBatch(
  queryTree: QueryTree,
  ids: List[java.lang.Long],
  futures: List[Future[DataSetImpl]]
) {

  /**
   * Null until getDataSet first stores a merged result; fetchResult can also yield null, which
   * leaves the cache empty.
   */
  private var result: DataSetImpl = _

  /**
    * Get the query tree.
    */
  def getQueryTree: QueryTree = queryTree

  def getIds: List[java.lang.Long] = ids

  private def getCachedResult = result

  private def setCachedResult(value: DataSetImpl) = {
    result = value
  }

  /**
    * Get the (joined) tables for all (batched) ID's. Waits for data if required and caches data in the holder object.
    */
  def getDataSet: DataSetImpl = {
    // The lock keeps two concurrent callers from both running fetchResult and merging the same
    // futures twice.
    this.synchronized {
      if (getCachedResult == null)
        setCachedResult(fetchResult)
    }
    getCachedResult
  }

  final def hasTables(queryResult: DataSetImpl): Boolean = queryResult.getTables != null && queryResult.getTables.size > 0

  private final def extractTables(list: List[DataSetImpl]): List[DataTable] = {
    list.filter(hasTables).map(_.getTables.get(0))
  }

  private final def fetchResult: DataSetImpl = {
    // Future.get blocks until each batch finishes and rethrows its failure; null results are
    // dropped before merging.
    val resultsWithTables = futures.map { _.get }.filter(_ != null)
    resultsWithTables.headOption match {
      case Some(firstResult) =>
        // The first non-null data set is the base, and only table 0 of each later result with
        // tables is added before mergeTables combines them.
        val moreTables: ju.List[DataTable] = extractTables(resultsWithTables.tail).asJava
        firstResult.addTables(moreTables).mergeTables()
      // Returned when there are no futures or every future yielded null, so the cache stays empty
      // and the next call fetches again.
      case None =>
        null
    }
  }
}

object QueryBatch {
  def create(executor: ThrottledExecutor, queryTree: QueryTree, query: SelectQuery, list: List[java.lang.Long]): QueryBatch = DependentQueryBatcher.MODULE$.createBatches(executor, queryTree, query, list)
  def create(executor: ThrottledExecutor, queryTree: QueryTree, query: SelectQuery, list: ju.List[java.lang.Long]): QueryBatch = DependentQueryBatcher.MODULE$.createBatches(executor, queryTree, query, list)
  def defaultBatchSize: Int = DependentQueryBatcher.MODULE$.getBatchSize
}
