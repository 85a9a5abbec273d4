package com.dravivo.externalinterface.connector

import java.net.{InetSocketAddress, URLConnection}
import java.util.concurrent.{ConcurrentHashMap, ExecutorService, Executors}

import com.dravivo.logging.ILogNode
import com.dravivo.m2ee.api.IAppContainer
import com.sun.net.httpserver.{HttpExchange, HttpServer}

import scala.collection.JavaConverters._

/**
 * Serves the runtime's HTTP requests, routing each to the handler registered for the longest path
 * prefix it starts with (paths are taken relative to "/", e.g. "xas/" or "file"); the handler gets the
 * rest of the path. A path no handler serves answers 404, a handler that fails answers 500.
 */
class MxRuntimeConnector(logger: ILogNode) extends IAppContainer {
  private val handlers = new ConcurrentHashMap[String, RequestHandler]()
  @volatile private var server: HttpServer = _
  @volatile private var executor: ExecutorService = _

  def addRequestHandler(path: String, handler: RequestHandler): Unit = handlers.put(path.stripPrefix("/"), handler)

  /** Starts serving on the port (0: any free port); returns the port it serves on. */
  def start(port: Int): Int = synchronized {
    server = HttpServer.create(new InetSocketAddress(port), 0)
    executor = Executors.newCachedThreadPool()
    server.setExecutor(executor)
    server.createContext("/", (exchange: HttpExchange) => handle(exchange))
    server.start()
    getPort
  }

  /** The port the connector serves on; -1 when it does not serve. */
  def getPort: Int = Option(server).map(_.getAddress.getPort).getOrElse(-1)

  /** Stops serving: the port closes at once, requests in progress are not waited for. */
  def stop(): Unit = synchronized {
    if (server != null) {
      server.stop(0)
      executor.shutdownNow()
      server = null
    }
  }

  override def getMimeType(fileName: String): String = URLConnection.guessContentTypeFromName(fileName)

  private def handle(exchange: HttpExchange): Unit = {
    val path = exchange.getRequestURI.getPath.stripPrefix("/")
    val request = new HttpRuntimeRequest(exchange, this)
    val response = new HttpRuntimeResponse(exchange)
    try {
      handlers.keySet.asScala.filter(path.startsWith).toSeq.sortBy(-_.length).headOption match {
        case None => response.setStatus(404)
        case Some(prefix) =>
          try handlers.get(prefix).processRequest(request, response, path.substring(prefix.length))
          catch {
            case e: Exception =>
              logger.error("The request for '" + path + "' failed.", e)
              response.fail(500)
          }
      }
      response.send()
    } catch {
      case e: Exception => logger.error("Answering the request for '" + path + "' failed.", e)
    } finally {
      request.close()
      exchange.close()
    }
  }
}
