package com.dravivo.externalinterface.connector

import com.dravivo.core.component.LocalComponent
import com.dravivo.logging.ILogNode
import com.dravivo.m2ee.api.{IMxRuntimeRequest, IMxRuntimeResponse}

/** Serves the HTTP requests of the path it is registered on. */
abstract class RequestHandler(component: LocalComponent) {
  protected val logger: ILogNode = component.runtime.getLogger(getClass.getSimpleName)

  /** Answers one request; path is the rest of the URL after the handler's own path. */
  def processRequest(request: IMxRuntimeRequest, response: IMxRuntimeResponse, path: String): Unit
}
