package com.dravivo

import com.dravivo.core.component.LocalComponent

/** The component's connection bus: its database, as the component starts and uses it. */
class ConnectionBus(component: LocalComponent, settings: ConnectionSettings) {
  /** Reserves a block of object ids of an entity; returns the end (exclusive) of the block. */
  def reserveIdentifiers(entityId: Short, amount: Int): Long = ???

  /** Opens the HSQLDB manager window on the built-in database. */
  def startHsqldbGUI(): Unit = ???
}
