package com.dravivo.core.session

import java.util
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import com.dravivo.CoreContext
import com.dravivo.core.component.LocalComponent
import com.dravivo.core.conf.Configuration
import com.dravivo.core.objectmanagement.DravivoObject
import com.dravivo.core.objectmanagement.member.DravivoHashString
import com.dravivo.model.security.ModelUserRole
import com.dravivo.systemwideinterfaces.SystemModuleConstants
import com.dravivo.systemwideinterfaces.core._

import scala.collection.JavaConverters._

/**
 * The sessions of the runtime. A login checks a System.User's name and password and gives the
 * session the user's roles and language; a newer login of the same user ends the older session. A
 * guest session needs guest login to be enabled and holds the project's guest role. Sessions that are
 * not kept alive expire after the configured timeout. Sudo and system contexts run in the system
 * session.
 */
class SessionManager(component: LocalComponent, configuration: Configuration) {
  private val sessions = new ConcurrentHashMap[UUID, Session]()
  private val endedByNewLogin = ConcurrentHashMap.newKeySet[UUID]()
  private lazy val systemSession = new Session(component, null, util.Collections.emptySet[String](), true)

  def createSudoContext: IContext = new CoreContext(systemSession, true)

  def createSystemContext: IContext = createSudoContext

  def login(userName: String, password: String): ISession = {
    val context = createSudoContext
    val core = component.core
    val user = core.retrieveXPathQueryEscaped(context, "//%s[%s='%s']", SystemModuleConstants.USER,
      SystemModuleConstants.USER_NAME, userName).asScala.headOption.map(_.asInstanceOf[DravivoObject])
      .getOrElse(throw new AuthenticationRuntimeException("Login failed: unknown user '" + userName + "'."))
    if (!user.member(SystemModuleConstants.USER_PASSWORD).asInstanceOf[DravivoHashString].verifyValue(context, password))
      throw new AuthenticationRuntimeException("Login failed for user '" + userName + "': wrong password.")
    if (flag(user, SystemModuleConstants.USER_BLOCKED) || (user.hasMember(SystemModuleConstants.USER_ACTIVE) && !flag(user, SystemModuleConstants.USER_ACTIVE)))
      throw new AuthenticationRuntimeException("Login failed: user '" + userName + "' may not log in.")
    val roleIds: util.List[IDravivoIdentifier] = user.getValue(context, SystemModuleConstants.USER_ROLES)
    val roles = new util.LinkedHashSet[String](core.retrieveIdList(context, roleIds).asScala
      .map(_.getValue[String](context, SystemModuleConstants.USER_ROLE_NAME)).asJava)
    val language = Option(user.getValue[IDravivoIdentifier](context, SystemModuleConstants.USER_LANGUAGE))
      .flatMap(id => Option(core.retrieveId(context, id)))
      .map(l => component.i18nModule.getLanguage(l.getValue[String](context, SystemModuleConstants.LANGUAGE_CODE)))
      .getOrElse(component.i18nModule.getDefaultLanguage(component))
    for (older <- sessions.values.asScala if !older.getUser.isAnonymous && older.getUser.getName == userName) {
      sessions.remove(older.getId)
      component.mxObjectCache.removeCacheKey(older.getId)
      endedByNewLogin.add(older.getId)
    }
    register(new Session(component, new User(userName, user, language), roles, false))
  }

  def logout(session: ISession): Unit = if (session != null) {
    sessions.remove(session.getId)
    component.mxObjectCache.removeCacheKey(session.getId)
  }

  def initializeGuestSession(): ISession = {
    if (!configuration.getEnableGuestLogin) throw new AuthenticationRuntimeException("Guest login is not enabled.")
    val guestRole = component.projectStore.getSecurity.getGuestUserRole
    val roles = new util.LinkedHashSet[String]()
    if (guestRole != null) roles.add(guestRole)
    register(new Session(component, new User("Anonymous", null, component.i18nModule.getDefaultLanguage(component)), roles, false))
  }

  private def register(session: Session): Session = {
    sessions.put(session.getId, session)
    session
  }

  private def flag(user: DravivoObject, member: String): Boolean =
    user.hasMember(member) && java.lang.Boolean.TRUE == user.getValue[AnyRef](null, member)

  /** The live session with this id, or null; expired sessions are ended first. */
  def getSession(id: UUID): ISession = {
    expireSessions()
    sessions.get(id)
  }

  /** Whether the session with this id was ended because its user logged in again. */
  def isSessionKilledByNewLogin(id: UUID): Boolean = endedByNewLogin.contains(id)

  def expireSessions(): Unit = {
    val oldest = System.currentTimeMillis() - configuration.getSessionTimeout
    for (session <- sessions.values.asScala if session.getLastActive < oldest) {
      sessions.remove(session.getId)
      component.mxObjectCache.removeCacheKey(session.getId)
    }
  }

  def getUserRole(name: String): ModelUserRole = component.projectStore.getUserRoles.get(name)

  /** Stores a System.UserRole for each user role of the project that has none yet, so users can be given it. */
  def synchronizeUserRoles(): Unit = {
    val context = createSudoContext
    val stored = component.core.retrieveXPathQuery(context, "//" + SystemModuleConstants.USER_ROLE, -1, -1, null)
      .asScala.map(_.getValue[String](context, SystemModuleConstants.USER_ROLE_NAME)).toSet
    for (name <- component.projectStore.getUserRoles.keySet.asScala if !stored(name)) {
      val role = component.core.instantiate(context, SystemModuleConstants.USER_ROLE)
      role.setValue(context, SystemModuleConstants.USER_ROLE_NAME, name)
      component.core.commit(context, role)
    }
  }

  /**
   * Creates the settings' admin user (AdminUserName, with AdminPassword and the admin user role) when
   * no user of that name exists, so that a new database has a user who can log in.
   */
  def ensureAdminUser(): Unit = {
    val context = createSudoContext
    val core = component.core
    val name = configuration.getAdminUserName
    if (core.retrieveXPathQueryEscaped(context, "//%s[%s='%s']", SystemModuleConstants.USER, SystemModuleConstants.USER_NAME, name).isEmpty) {
      val roles = core.retrieveXPathQueryEscaped(context, "//%s[%s='%s']", SystemModuleConstants.USER_ROLE,
        SystemModuleConstants.USER_ROLE_NAME, configuration.getAdminUserRoleName).asScala.map(_.getId).asJava
      val user = core.instantiate(context, SystemModuleConstants.USER)
      user.setValue(context, SystemModuleConstants.USER_NAME, name)
      user.setValue(context, SystemModuleConstants.USER_PASSWORD, configuration.getAdminPassword)
      user.setValue(context, SystemModuleConstants.USER_ROLES, roles)
      core.commit(context, user)
    }
  }

  def getNumberConcurrentSessions: Int = sessions.size
}
