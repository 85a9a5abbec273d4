package com.dravivo.core.session

import java.util
import java.util.concurrent.ConcurrentHashMap
import java.util.{TimeZone, UUID}

import com.dravivo.CoreContext
import com.dravivo.core.component.LocalComponent
import com.dravivo.systemwideinterfaces.core._

/**
 * A session: its user, the user roles it holds, its language and time zone, the objects the client
 * holds (client roots) and data that parts of the runtime keep for it. A session that is not kept
 * alive expires.
 */
class Session(component: LocalComponent, user: IUser, userRoles: util.Set[String], systemSession: Boolean) extends ISession {
  private val id = UUID.randomUUID()
  private val data = new ConcurrentHashMap[String, Object]()
  private val clientRoots = ConcurrentHashMap.newKeySet[IDravivoIdentifier]()
  @volatile private var lastActive = System.currentTimeMillis()
  @volatile private var timeZone: TimeZone = _
  @volatile private var userAgent: String = _

  override def getId: UUID = id

  override def getUser: IUser = user

  override def isSystemSession: Boolean = systemSession

  override def getUserRolesNames: util.Set[String] = userRoles

  override def getLanguage: ILanguage =
    if (user != null && user.getLanguage != null) user.getLanguage else component.i18nModule.getDefaultLanguage(component)

  override def getTimeZone: TimeZone = timeZone

  /** Sets the time zone from the client's offset from UTC, in minutes. */
  override def setTimeZone(offsetMinutes: Int): Unit = {
    val zone = java.time.ZoneOffset.ofTotalSeconds(offsetMinutes * 60)
    timeZone = TimeZone.getTimeZone(zone)
  }

  override def getData: util.Map[String, Object] = data

  override def keepAlive(): Unit = lastActive = System.currentTimeMillis()

  def getLastActive: Long = lastActive

  override def createContext(): IContext = new CoreContext(this, false)

  override def addToClientRoots(identifier: IDravivoIdentifier): Unit = if (identifier != null) clientRoots.add(identifier)

  override def removeFromClientRoots(identifier: IDravivoIdentifier): Unit = clientRoots.remove(identifier)

  def getClientRoots: util.Set[IDravivoIdentifier] = clientRoots

  override def setUserAgent(userAgent: String): Unit = this.userAgent = userAgent

  def getUserAgent: String = userAgent

  override def getComponent: LocalComponent = component

  override def toString: String = "Session(" + id + ", " + (if (user == null) "system" else user.getName) + ")"
}
