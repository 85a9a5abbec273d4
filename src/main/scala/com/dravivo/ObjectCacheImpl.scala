/*
 * Keeps one cache actor per cache key in a concurrent map, created on first use by any call on
 * that key. Writes and removals are sent without waiting. Reads ask the key's actor and block the
 * caller for up to the ten-second timeout. removeEverywhere sends a removal to every key that has
 * an actor, and removeCacheKey takes the key out of the map before stopping its actor.
 */
package com.dravivo

import java.{util => ju}
import java.util.UUID
import java.util.concurrent.{ConcurrentHashMap, TimeUnit}

import akka.actor.{ActorRef, ActorSystem, Props}
import akka.pattern.ask
import akka.util.Timeout
import com.dravivo.core.cache.MxObjectCache
import com.dravivo.core.component.LocalComponent
import com.dravivo.core.conf.Configuration
import com.dravivo.systemwideinterfaces.core.{IDravivoIdentifier, IDravivoObject}
import net.sf.ehcache.CacheManager

import scala.collection.JavaConverters._
import scala.concurrent.Await

/**
 * The object cache: one cache actor (over an ehcache cache) per cache key, e.g. per session, holding
 * the objects that are new or changed but not committed yet.
 */
class ObjectCacheImpl(component: LocalComponent, configuration: Configuration, actorSystem: ActorSystem) extends MxObjectCache {
  private val manager = CacheManager.create()
  private val actors = new ConcurrentHashMap[UUID, ActorRef]()
  private val logger = component.runtime.getLogger("ObjectCache")
  private implicit val timeout: Timeout = Timeout(10, TimeUnit.SECONDS)

  private def actor(cacheKey: UUID): ActorRef =
    // computeIfAbsent creates at most one actor per key even when callers race, and the actor is
    // named "cache-" plus the key.
    actors.computeIfAbsent(cacheKey, key => actorSystem.actorOf(Props(new CacheActor(key, manager, logger)), "cache-" + key))

  /**
   * Await.result throws if no reply comes within the timeout. The cast to T is erased, so a reply
   * of the wrong type fails where the caller uses it.
   */
  private def askFor[T](cacheKey: UUID, message: Any): T = Await.result(actor(cacheKey) ? message, timeout.duration).asInstanceOf[T]

  override def put(cacheKey: UUID, obj: IDravivoObject): Unit = actor(cacheKey) ! Put(cacheKey, obj)

  override def fetch(cacheKey: UUID, id: IDravivoIdentifier): IDravivoObject =
    // An absent element comes back as null.
    askFor[FetchResult](cacheKey, Fetch(cacheKey, id, false)).element.orNull

  override def remove(cacheKey: UUID, id: IDravivoIdentifier): Unit = actor(cacheKey) ! Remove(cacheKey, id)

  /**
   * Only keys whose actor exists and has not been removed are reached, one removal message each.
   */
  override def removeEverywhere(id: IDravivoIdentifier): Unit = actors.keySet.asScala.foreach(remove(_, id))

  override def getMxIds(cacheKey: UUID): ju.Collection[IDravivoIdentifier] =
    // When the reply holds no keys, an empty list is returned, never null.
    askFor[KeysResult](cacheKey, GetKeys(cacheKey)).keys.map(_.asScala.map(_.asInstanceOf[IDravivoIdentifier]).asJavaCollection)
      .getOrElse(new ju.ArrayList[IDravivoIdentifier]())

  /** The key's actor stops, and its cache goes with it. */
  override def removeCacheKey(cacheKey: UUID): Unit = Option(actors.remove(cacheKey)).foreach(actorSystem.stop)
}
