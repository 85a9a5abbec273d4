package com.dravivo.externalinterface.connector

import java.util.UUID

import com.dravivo.core.component.LocalComponent
import com.dravivo.logging.ILogNode
import com.dravivo.m2ee.api.{IMxRuntimeRequest, IMxRuntimeResponse}
import com.dravivo.systemwideinterfaces.core.{IContext, ISession}

/** Serves the HTTP requests of the path it is registered on. */
abstract class RequestHandler(component: LocalComponent) {
  protected val logger: ILogNode = component.runtime.getLogger(getClass.getSimpleName)

  /** Answers one request; path is the rest of the URL after the handler's own path. */
  def processRequest(request: IMxRuntimeRequest, response: IMxRuntimeResponse, path: String): Unit

  /** The live session named by the request's XASSESSIONID cookie, or null. */
  def getSessionFromRequest(request: IMxRuntimeRequest): ISession = getSessionFromRequest(request, false)

  /** As getSessionFromRequest(request); with touch the session is kept alive as well. */
  def getSessionFromRequest(request: IMxRuntimeRequest, touch: Boolean): ISession = {
    val session = sessionIdOf(request).map(component.sessionManager.getSession).orNull
    if (touch && session != null) session.keepAlive()
    session
  }

  /** Whether the request's session was ended because its user logged in again. */
  def isSessionKilledByNewLogin(request: IMxRuntimeRequest): Boolean =
    sessionIdOf(request).exists(component.sessionManager.isSessionKilledByNewLogin)

  /** The user and session of a context, for log lines. */
  def buildUserInfo(context: IContext): String = {
    val session = if (context == null) null else context.getSession
    if (session == null) "(no session)"
    else "(user: " + (if (session.getUser == null) "system" else session.getUser.getName) + ", session: " + session.getId + ")"
  }

  /** A date as an HTTP header date (RFC 1123, GMT). */
  def formatDate(date: java.util.Date): String =
    java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(date.toInstant.atZone(java.time.ZoneOffset.UTC))

  /** The time (epoch milliseconds) the given number of days from now. */
  def getExpiresTimeStamp(days: Int): Long = System.currentTimeMillis + days * 24L * 60 * 60 * 1000

  private def sessionIdOf(request: IMxRuntimeRequest): Option[UUID] =
    Option(request.getHeader("Cookie")).toSeq.flatMap(_.split(";")).map(_.trim)
      .collectFirst { case cookie if cookie.startsWith(RequestHandler.SessionCookie + "=") => cookie.substring(RequestHandler.SessionCookie.length + 1) }
      .flatMap(value => scala.util.Try(UUID.fromString(value.trim)).toOption)
}

object RequestHandler {
  val SessionCookie = "XASSESSIONID"
}
