package com.dravivo.core.cache

import java.util
import java.util.UUID

import com.dravivo.systemwideinterfaces.core.{IDravivoIdentifier, IDravivoObject}

/** Objects kept per cache key (a session's id), e.g. new objects not yet committed. */
trait MxObjectCache {
  def put(cacheKey: UUID, obj: IDravivoObject): Unit

  def fetch(cacheKey: UUID, id: IDravivoIdentifier): IDravivoObject

  def remove(cacheKey: UUID, id: IDravivoIdentifier): Unit

  /** Removes the object from every cache key: a deleted object is kept by no session. */
  def removeEverywhere(id: IDravivoIdentifier): Unit

  def getMxIds(cacheKey: UUID): util.Collection[IDravivoIdentifier]

  /** Drops the cache key with all its objects: an ended session keeps none. */
  def removeCacheKey(cacheKey: UUID): Unit
}
