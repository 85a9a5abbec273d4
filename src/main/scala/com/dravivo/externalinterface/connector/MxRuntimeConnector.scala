package com.dravivo.externalinterface.connector

/** Serves the runtime's HTTP requests, routing each to the handler registered for its path. */
class MxRuntimeConnector
