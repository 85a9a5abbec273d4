/*
 * Holds the names of six administration actions as string constants, giving callers one shared
 * spelling of each.
 */
package com.dravivo.core.conf

/** The names of the runtime's administration actions. */
object AdminActionConstants {
  val ENABLE_DEBUGGER = "enable_debugger"
  val DISABLE_DEBUGGER = "disable_debugger"
  val GET_DEBUGGER_STATUS = "get_debugger_status"
  val GET_DDL_COMMANDS = "get_ddl_commands"
  val EXECUTE_DDL_COMMANDS = "execute_ddl_commands"
  val START_HSQLDB_GUI = "start_hsqldb_gui"
}
