package com.dravivo.systemwideinterfaces.connectionbus;

/** Figures about the connection bus's work. */
public interface ConnectionBusStatistics {
}
