/*
 * Hands out identifiers per entity id from blocks reserved through the component's connection bus.
 * One block is cached per entity, and a fresh block of reservationAmount is reserved when the
 * cached one is used up.
 */
package com.dravivo.core.objectmanagement

import com.dravivo.core.component.LocalComponent

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class IdentifierPool(component: LocalComponent) {

  val connectionBus = component.connectionBus
  private val reservationAmount = 100
  private val identifierDataByEntityId = new ConcurrentHashMap[Short, IdentifierData]

  def newDravivoIdentifier(entityId: Short): DravivoIdentifier = {
    // Multiple threads can reserve the same id pool (make sure they don't do that more than once)
    this.synchronized {
      var identifierData = identifierDataByEntityId.get(entityId)

      if (identifierData == null || identifierData.currentId.get() == identifierData.threshold.get()) {
        val l: Long = connectionBus.reserveIdentifiers(entityId, reservationAmount)
        // The reserved value is taken as the exclusive end of the block: with l = 500 the block
        // yields 400 to 499, and once currentId reaches 500 the next call reserves again.
        identifierData = new IdentifierData(new AtomicLong(l - reservationAmount), new AtomicLong(l))
        identifierDataByEntityId.put(entityId, identifierData)
      }

      new DravivoIdentifier(component, entityId, identifierData.currentId.getAndIncrement())
    }
  }

  case class IdentifierData(currentId: AtomicLong, threshold: AtomicLong)
}
