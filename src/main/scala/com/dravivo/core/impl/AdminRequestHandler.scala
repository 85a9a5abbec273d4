/*
 * Reads one JSON admin request from the body, finds the action by name in the map given at
 * construction, and writes one JSON answer with its HTTP status: 200 on success, 404 for an
 * unknown name, 500 for an AdminException and 400 for bad JSON.
 */
package com.dravivo.core.impl

import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util

import com.dravivo.RuntimeAdminAction
import com.dravivo.core.component.LocalComponent
import com.dravivo.externalinterface.connector.RequestHandler
import com.dravivo.m2ee.api.{AdminException, IMxRuntimeRequest, IMxRuntimeResponse}
import org.json.{JSONObject, JSONTokener}

/**
 * Serves the runtime's administration actions: a request is {"action": name, "params": {...}}; the
 * answer is {"result": 0, "feedback": {...}}, or for a failed action its result code, message and
 * feedback. An unknown action answers 404.
 */
class AdminRequestHandler(component: LocalComponent, actions: util.Map[String, RuntimeAdminAction]) extends RequestHandler(component) {
  override def processRequest(request: IMxRuntimeRequest, response: IMxRuntimeResponse, path: String): Unit = {
    val answer = new JSONObject()
    val status =
      try {
        // The body is read as UTF-8. A missing "action" field throws JSONException, which answers
        // 400.
        val body = new JSONObject(new JSONTokener(new InputStreamReader(request.getInputStream, StandardCharsets.UTF_8)))
        val name = body.getString("action")
        val action = actions.get(name)
        if (action == null) {
          answer.put("result", -1).put("message", "Unknown action '" + name + "'.")
          404
        } else {
          // Missing or non-object params become an empty object.
          val params = Option(body.optJSONObject("params")).getOrElse(new JSONObject())
          answer.put("result", 0).put("feedback", action.execute(params))
          200
        }
      } catch {
        case e: AdminException =>
          logger.error("Admin action failed: " + e.getMessage, e)
          // A result code of 0 becomes 1, so a failed action never reports 0.
          answer.put("result", if (e.getResult == 0) 1 else e.getResult).put("message", e.getMessage)
          if (e.getCause != null) answer.put("cause", String.valueOf(e.getCause.getMessage))
          if (e.getFeedback != null) answer.put("feedback", e.getFeedback)
          500
        // Other exceptions leave this method before anything is written.
        case e: org.json.JSONException =>
          answer.put("result", -1).put("message", "Invalid admin request: " + e.getMessage)
          400
      }
    response.setStatus(status)
    response.setContentType("application/json")
    response.setCharacterEncoding("UTF-8")
    response.getWriter.write(answer.toString)
  }
}
