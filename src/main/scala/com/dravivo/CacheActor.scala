/*
 * An actor that owns one Ehcache cache named after its UUID and answers messages that store, read,
 * remove and list cached objects. The cache is created in the constructor if the manager does not
 * already hold one with that name, and it is removed from the manager in postStop. Fetch and
 * FetchAll reply to the sender. Their quiet flag picks getQuiet, which leaves element statistics
 * untouched, instead of get.
 */
package com.dravivo

import java.util.UUID
import akka.actor.Actor
import net.sf.ehcache.{Cache, Element, CacheManager}
import com.dravivo.systemwideinterfaces.core.IDravivoObject
import scala.collection.JavaConverters._
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier
import com.dravivo.logging.ILogNode

class CacheActor(uuid: UUID, manager: CacheManager,
		 logger: ILogNode) extends Actor {

    // This runs at construction, so an existing cache with the same UUID name is reused rather
    // than replaced.
    if (!manager.cacheExists(uuid.toString)) manager.addCache(uuid.toString);
    private[this] val cache = manager.getCache(uuid.toString);
    
    def getCache(): Cache = cache

    /**
     * Removal is by name, so any other user of a cache with the same UUID name loses it too.
     */
    override def postStop(): Unit = manager.removeCache(uuid.toString)
    
    def receive = {
        case Put(_, element) =>
            // The element's id is the key, so a Put with an id already present replaces the
            // earlier entry.
            cache.put(new Element(element.getId(), element))
        case Fetch(_, identifier, quiet) =>
            val lookup: Function[Object, Element] =
		        if (quiet) (getCache().getQuiet(_)) else (getCache().get(_))
            sender ! FetchResult(lookupObject(identifier, lookup))
        case FetchAll(_, identifiers, quiet) =>
            // Misses are filtered out, so the reply list can be shorter than identifiers and no
            // longer lines up with it by position.
            sender ! FetchAllResult(Option(lookupObjects(identifiers, quiet).filter(_ != null).asJava));
        case Remove(_, key) =>
            cache.remove(key)
        case _: GetKeys =>
            sender ! KeysResult(Option(cache.getKeys().asInstanceOf[java.util.List[Any]]))
        case unknown =>
            logger.warn(s"${self} received unknown message ${unknown}")
    }

    /**
     * A null element from the lookup becomes None; otherwise the stored value is cast to
     * IDravivoObject.
     */
    def lookupObject(identifier: IDravivoIdentifier, function: Function[IDravivoIdentifier, Element]): Option[IDravivoObject] = {
        val element = function(identifier)
        if (element != null) 
        	Some[IDravivoObject](element.getObjectValue().asInstanceOf[IDravivoObject]) 
        else 
        	None
    }

    // Objects missing from the cache come back as null
    def lookupObjects(identifiers: Seq[IDravivoIdentifier], quiet: Boolean): Seq[IDravivoObject] = {
        val lookup: Function[Object, Element] =
	        if (quiet) (getCache().getQuiet(_)) else (getCache().get(_))
        
        // orNull keeps one slot per identifier, in the same order.
        identifiers.map(lookupObject(_, lookup).orNull)
    }
}
