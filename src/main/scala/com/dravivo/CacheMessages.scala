package com.dravivo

import java.{util => ju}
import java.util.UUID

import com.dravivo.systemwideinterfaces.core.{IDravivoIdentifier, IDravivoObject}

/** Keeps an object in the cache of a key. */
case class Put(cacheKey: UUID, element: IDravivoObject)

/** Asks for the cached objects of some ids; misses are left out of the answer. */
case class FetchAll(cacheKey: UUID, identifiers: Seq[IDravivoIdentifier], quiet: Boolean)

/** Drops an object from the cache of a key. */
case class Remove(cacheKey: UUID, key: IDravivoIdentifier)

/** Asks for the ids of the objects in the cache of a key. */
case class GetKeys(cacheKey: UUID)

case class FetchResult(element: Option[IDravivoObject])

case class FetchAllResult(elements: Option[ju.List[IDravivoObject]])

case class KeysResult(keys: Option[ju.List[Any]])
