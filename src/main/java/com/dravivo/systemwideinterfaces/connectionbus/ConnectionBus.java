package com.dravivo.systemwideinterfaces.connectionbus;

import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.DatabaseSynchronizationInformation;

/** The connection bus: the runtime's access to its database. */
public interface ConnectionBus {
  DatabaseSynchronizationInformation initializeConnection() throws ConnectionBusException;
}
