package com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization;

import java.util.List;

/** What bringing the database in step with the model takes: whether to create it, and the commands. */
public interface DatabaseSynchronizationInformation {
  boolean shouldCreateDatabase();

  String getDatabaseName();

  List<SQLCommand> getDDLCommands();

  DatabaseSynchronizationInformation clearDDLCommands();

  DatabaseSynchronizationInformation addDDLCommands(List<? extends SQLCommand> commands);
}
