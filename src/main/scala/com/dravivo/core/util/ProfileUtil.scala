package com.dravivo.core.util

import java.util.concurrent.{CompletableFuture, Future}

import com.dravivo.m2ee.api.IMxRuntimeRequest
import com.dravivo.systemwideinterfaces.core.{IContext, ISession}
import org.json.JSONObject

/**
 * Profiling of client requests and database calls: their duration is logged on the "Profiler" node
 * at trace level.
 */
object ProfileUtil {
  private def logger(context: IContext) =
    Option(context).flatMap(c => Option(c.getSession)).flatMap(s => Option(s.getComponent))
      .map(_.runtime.getLogger("Profiler")).filter(_.isTraceEnabled)

  /** Marks the start of a database call; pass the result to logExitDatabase. */
  def logEnterDatabase(context: IContext, sql: String): Future[_] =
    CompletableFuture.completedFuture((System.nanoTime(), sql))

  def logExitDatabase(context: IContext, entered: Future[_]): Unit = logger(context).foreach { log =>
    val (start, sql) = entered.get().asInstanceOf[(Long, String)]
    log.trace("Database call took " + (System.nanoTime() - start) / 1000000 + " ms: " + sql)
  }

  /** Marks the start of a client request; returns the mark to pass to logExitRuntime. */
  def logEnterRuntime(request: IMxRuntimeRequest, body: JSONObject, session: ISession): String =
    System.nanoTime() + ":" + (if (body != null && body.has("action")) body.optString("action") else "")

  def logClientData(context: IContext, body: JSONObject): Unit =
    logger(context).foreach(_.trace("Client request data: " + body))

  def logExitRuntime(context: IContext, entered: String): Unit = logger(context).foreach { log =>
    val separator = entered.indexOf(':')
    log.trace("Client request " + entered.substring(separator + 1) + " took " +
      (System.nanoTime() - entered.substring(0, separator).toLong) / 1000000 + " ms")
  }
}
