package com.dravivo

import com.dravivo.core.component.LocalComponent

/** Brings the database in step with the model: by itself in development, else on the admin's request. */
class SynchronizationHandler(inDevelopment: Boolean, component: LocalComponent) {
  private val logger = component.runtime.getLogger(ActionLogs.component)

  /** Runs the validation's DDL commands in development; else leaves them to the admin's executeDDLCommands. */
  def synchronize(validation: DataStoreValidation): Unit = {
    val commands = validation.getDDLCommandList
    if (!commands.isEmpty) {
      if (inDevelopment) component.executeDDLCommands
      else logger.warn("The database is not in step with the model: " + commands.size + " DDL command(s) wait to be executed by the administrator.")
    }
  }
}
