/*
 * Hands out one log node per name, cached in a concurrent map. Every node call goes through write
 * with a level index from 0 to 5, compared against the minimum fixed in the constructor. Messages
 * below the minimum are dropped before any formatting; the rest are printed to standard output
 * with a timestamp and then passed to each subscriber.
 */
package com.dravivo.logging

import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.{ConcurrentHashMap, CopyOnWriteArrayList}

import scala.collection.JavaConverters._

/**
 * Log nodes that write to the console every message at or above the given level (TRACE, DEBUG,
 * INFO, WARNING, ERROR, CRITICAL) and hand it to the registered subscribers.
 */
class ConsoleLogManager(level: String) extends ILogManager {
  /**
   * The level is trimmed and upper-cased, so " info" maps to index 2; an unknown name fails at
   * construction.
   */
  private val minimum = ConsoleLogManager.Levels.indexOf(level.trim.toUpperCase) match {
    case -1 => throw new IllegalArgumentException("Unknown log level '" + level + "'.")
    case index => index
  }
  private val nodes = new ConcurrentHashMap[String, ILogNode]()
  private val subscribers = new CopyOnWriteArrayList[LogSubscriber]()

  /**
   * computeIfAbsent returns the same node instance for repeated requests of a name.
   */
  override def getLogNode(name: String): ILogNode = nodes.computeIfAbsent(name, _ => new ConsoleLogNode(name))

  def subscribe(subscriber: LogSubscriber): Unit = subscribers.add(subscriber)

  private def write(node: String, level: Int, message: Any, cause: Throwable): Unit = if (level >= minimum) {
    val levelName = ConsoleLogManager.Levels(level)
    // A new SimpleDateFormat is made per message because that class is not thread-safe.
    val line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + levelName + " - " + node + ": " + message
    // Locking System.out keeps the line and its stack trace together when threads log at the same
    // time.
    System.out.synchronized {
      System.out.println(line)
      if (cause != null) cause.printStackTrace(System.out)
    }
    // Subscribers run after the lock is released, on the logging thread; the copy-on-write list
    // lets subscribe run during this loop.
    subscribers.asScala.foreach(_.processMessage(node, levelName, message, cause))
  }

  private class ConsoleLogNode(name: String) extends ILogNode {
    override def trace(message: Any): Unit = write(name, 0, message, null)
    override def debug(message: Any): Unit = write(name, 1, message, null)
    override def info(message: Any): Unit = write(name, 2, message, null)
    override def warn(message: Any): Unit = write(name, 3, message, null)
    override def warn(message: Any, cause: Throwable): Unit = write(name, 3, message, cause)
    override def error(message: Any): Unit = write(name, 4, message, null)
    override def error(message: Any, cause: Throwable): Unit = write(name, 4, message, cause)
    override def critical(message: Any, cause: Throwable): Unit = write(name, 5, message, cause)
    /**
     * Trace is enabled only when the minimum is TRACE; debug is enabled for TRACE or DEBUG.
     */
    override def isTraceEnabled: Boolean = minimum <= 0
    override def isDebugEnabled: Boolean = minimum <= 1
  }
}

object ConsoleLogManager {
  private val Levels = Seq("TRACE", "DEBUG", "INFO", "WARNING", "ERROR", "CRITICAL")
}
