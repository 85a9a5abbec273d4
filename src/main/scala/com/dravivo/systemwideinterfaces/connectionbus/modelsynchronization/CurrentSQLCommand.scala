/*
 * Immutable pair of a numeric command id and its SQL text.
 */
package com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization

case class CurrentSQLCommand(commandId: Int,
                             sqlText: String)
