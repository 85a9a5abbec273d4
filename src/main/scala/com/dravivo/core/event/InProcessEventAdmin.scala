package com.dravivo.core.event

import java.util.concurrent.{ConcurrentHashMap, CopyOnWriteArrayList, Executors}

import com.dravivo.logging.ILogNode
import org.osgi.service.event.{Event, EventAdmin, EventHandler}

import scala.collection.JavaConverters._

/**
 * Delivers events to the handlers registered for their topic (a topic, or a prefix ending in "*"):
 * sendEvent in the caller's thread, postEvent in order on the admin's own thread.
 */
class InProcessEventAdmin(logger: ILogNode) extends EventAdmin {
  private val handlers = new ConcurrentHashMap[String, CopyOnWriteArrayList[EventHandler]]()
  private val postThread = Executors.newSingleThreadExecutor { runnable: Runnable =>
    val thread = new Thread(runnable, "EventAdmin")
    thread.setDaemon(true)
    thread
  }

  def registerHandler(handler: EventHandler, topics: String*): Unit =
    topics.foreach(topic => handlers.computeIfAbsent(topic, _ => new CopyOnWriteArrayList[EventHandler]()).add(handler))

  override def postEvent(event: Event): Unit = postThread.execute(() => sendEvent(event))

  override def sendEvent(event: Event): Unit =
    for ((topic, list) <- handlers.asScala if matches(topic, event.getTopic); handler <- list.asScala)
      try handler.handleEvent(event)
      catch { case e: Exception => logger.error("Handling event '" + event.getTopic + "' failed.", e) }

  private def matches(topic: String, eventTopic: String): Boolean =
    topic == eventTopic || topic == "*" || (topic.endsWith("/*") && eventTopic.startsWith(topic.dropRight(1)))

  def stop(): Unit = postThread.shutdown()
}
