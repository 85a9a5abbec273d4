/*
 * Builds the startup profile response for a client by finding the signed-in or guest user,
 * choosing a device profile and gathering the user, roles, license state, navigation menus, UI
 * settings and system texts into one map. buildResponse calls getAuthenticatedUser first, which
 * may open a guest session and store it in the mutable session field. Every later step reads that
 * session through getSession. The inner ResponseBuilder turns menu definitions into nested maps
 * and leaves out entries whose microflow or form the session's roles may not use. getSystemTexts
 * and getOrCreateSubMap nest translations by the parts of their dot-separated keys.
 */
package com.dravivo

import java.util.Date

import com.dravivo.core.component.ICore
import com.dravivo.core.component.LocalComponent
import com.dravivo.core.conf.Configuration
import com.dravivo.core.objectmanagement.SchemeManager
import com.dravivo.core.session.SessionManager
import com.dravivo.core.util.license.LicenseRuntimeException
import com.dravivo.logging.ILogNode
import com.dravivo.model.microflows.ModelMicroflow
import com.dravivo.model.settings._
import com.dravivo.modelstorage.ComponentModelStore
import com.dravivo.modelstorage.ProjectModelStore
import com.dravivo.systemwideinterfaces.core.ISession
import com.dravivo.util.roles.RolesUtil
import org.json.JSONObject
import scala.collection.JavaConverters._
import com.google.common.collect.Maps
import com.dravivo.model.texts.ModelText

/**
  * This class handles the profile requests
  *
  * @constructor Initializes the handler
  * @param component a localcomponent instance
  * @param appContext the application context
  */
class ProfileRequestHandler(component: LocalComponent, val appContext: AppContext)
  extends BaseHandler {

  // Initialization
  private val localComponent: LocalComponent = component
  private val componentModelStore: ComponentModelStore = component.store
  private val projectModelStore: ProjectModelStore = component.projectStore
  private val sessionManager: SessionManager = component.sessionManager
  private val schemeManager: SchemeManager = component.schemeManager
  private val configuration: Configuration = component.configuration
  private val core: ICore = component.core
  /**
   * Stays null until setSession is called or a guest login succeeds; getAuthenticatedUser treats
   * null as having no session.
   */
  private var session: ISession = _
  private var userAgent: String = _
  /**
   * Starts as the ProfileKeys log node and can be replaced with setLogNode.
   */
  private var logNode: ILogNode = ProfileKeys.logNode

  /**
   * Reads the session, stores and core through the outer getters, so its results depend on the
   * session that is current at call time.
   */
  class ResponseBuilder {

    /**
     * An item whose action passes the role check becomes a leaf with icon, caption and action.
     * Otherwise its children are built recursively, and the item is kept only if at least one
     * child survives. For example, a submenu whose two microflow items are both disallowed yields
     * None and is dropped.
     */
    def buildMenuItems(list: java.util.List[MenuItem]): List[Map[String, Any]] = {
      list.asScala.map { item =>
        val option = this.buildMenuEntry(item.action)

        if (option.isDefined) {
          Some(Map(
            "icon" -> this.resolveUrl(item.icon),
            "caption" -> this.getTranslation(item.caption),
            "action" -> option.get
          ))
        } else {
          // A leaf that is not allowed usually has no children, so this gives an empty list and
          // the item is removed.
          val items = this.buildMenuItems(item.items)

          if (items.size > 0)
            Some(Map("icon" -> resolveUrl(item.icon),
              "caption" -> getTranslation(item.caption),
              "items" -> items))
          else
            None
        }
      } filter (_.isDefined) map(_.get) toList
    }

    /**
     * Only microflow and nanoflow references can produce an action; any other entry gives None,
     * and the item is then handled as a submenu.
     */
    def buildMenuEntry(entry: MenuEntry): Option[Map[String, Map[String, String]]] = entry match {
      case microflowReference: MicroflowReference => buildMicroflowEntry(microflowReference)
      // The nanoflow case produces an entry keyed "form" that is built from the reference's form.
      case formReference: NanoflowReference => buildNanoflowEntry(formReference)
      case _ => None
    }

    private def buildMicroflowEntry(reference: MicroflowReference): Option[Map[String, Map[String, String]]] = {
      if (!isMicroflowAllowed(reference)) {
        return None
      }

      // The action has the shape {"microflow": {"name": qualifiedName}}.
      Some(Map("microflow" -> Map("name" -> reference.microflow.qualifiedName)))
    }

    private def buildNanoflowEntry(reference: NanoflowReference): Option[Map[String, Map[String, String]]] = {
      if (!isNanoflowAllowed(reference)) {
        return None
      }

      // The action has the shape {"form": {"path": resolvedPath}}, with the path resolved from the
      // form name and the core configuration.
      Some(Map("form" -> Map("path" -> PathResolver.resolveFormPath(getCore.getConfiguration, reference.form.name))))
    }

    private def isNanoflowAllowed(reference: NanoflowReference): Boolean = {
      // The form must be registered in appContext.forms, because Option.get throws
      // NoSuchElementException when it is absent.
      val nanoflow = appContext.forms
        .get(reference.form.name)
        .get

      val roles = RolesUtil.getActualRoles(getProjectModelStore, nanoflow.allowedRoles)
      val session = getSession
      // The entry is allowed when the session's role names and the actual allowed roles share at
      // least one name; user roles {Admin, User} against allowed {User} give true.
      !session.getUserRolesNames.asScala.&(roles.asScala.toSet).isEmpty
    }

    private def isMicroflowAllowed(reference: MicroflowReference): Boolean = {
      // Looks up the microflow by its qualified name and casts the result to ModelMicroflow.
      val microflow = getComponentModelStore.getMicroflows.get(reference.microflow.qualifiedName).asInstanceOf[ModelMicroflow]
      val roles = RolesUtil.getActualRoles(getProjectModelStore, microflow.getModelerAllowedUserRoles)
      val session = getSession
      !session.getUserRolesNames.asScala.&(roles.asScala.toSet).isEmpty
    }

    def resolveUrl(url: String): String = {
      // An empty icon URL is returned as an empty string instead of being resolved.
      if (url.isEmpty) {
        return ""
      }

      PathResolver.resolveResourceUrl(getCore.getConfiguration, getComponentModelStore, url)
    }

    /**
     * Uses the context set in buildResponse and the text's id as the lookup key, so it must only
     * run after setContext.
     */
    def getTranslation(text: ModelText): String = getCore.getInternationalizedString(getContext, text.getId.toString)
  }

  /**
   * Lazy, so the builder is created on the first call to getNavigationMenus.
   */
  lazy val responseBuilder = new ResponseBuilder

  def getComponentModelStore(): ComponentModelStore = componentModelStore

  def getProjectModelStore() : ProjectModelStore = projectModelStore

  def getSessionManager() : SessionManager = sessionManager

  def getSchemeManager() : SchemeManager = schemeManager

  def getConfiguration() : Configuration = configuration

  def getCore() : ICore = core

  def getSession() : ISession = session

  def setSession(session: ISession) {
    this.session = session
  }

  def getUserAgent() : String = userAgent

  def setUserAgent(userAgent: String) {
    this.userAgent = userAgent
  }

  def getLogNode() : ILogNode = logNode

  def setLogNode(logNode: ILogNode) {
    this.logNode = logNode
  }

  /**
    * @see com.dravivo.BaseHandler#buildResponse(JSONObject)
    */
  override def buildResponse(jsonObject: JSONObject) : java.util.Map[String, Object] = {
    // Both fields must be present, because org.json getInt and getString throw JSONException when
    // a key is missing.
    val timeZoneOffset = jsonObject.getInt(ProfileKeys.timeZoneOffset)
    val profileHtmlName = jsonObject.getString(ProfileKeys.profile)
    // Must run before the status branch below, because it may create the guest session that the
    // rest of the method reads.
    val (user, status) = getAuthenticatedUser
    val startPage = appContext.selectProfile(getUserAgent, profileHtmlName)

    getLogNode.debug(
      "Using device profile '%s' for User-Agent string \"%s\" and profile name \"%s\"."
        .format(startPage.deviceProfile.toString, getUserAgent, profileHtmlName))

    val responseValues =
      if (status == 200) {
        // The context has to be set here, before getTranslation and getSystemTexts read it.
        setContext(getSession.createContext())

        // The client offset is applied only when the session has no time zone yet, so an existing
        // setting is kept.
        if (getSession.getTimeZone == null) {
          getSession.setTimeZone(timeZoneOffset)
        }

        // The session's language decides the text direction reported below.
        val language = getProjectModelStore
          .getLanguages
          .get(getSession.getLanguage.getCode)

        val clusterManagerActionInterval = getConfiguration.getClusterManagerActionInterval
        val roles = getSession.getUserRolesNames.asScala.map(s => getSessionManager.getUserRole(s))
        val licenseUtil = localComponent.licenseUtil()
          // A developer edition always reports "DEVELOPMENT", whatever the license mode.
          val licenseMode = if (licenseUtil.isDeveloperEdition) "DEVELOPMENT" else licenseUtil.getLicenseMode
          val licenseType = licenseUtil.getLicenseType
          // Only subscription licenses can count as expired here, and only once the current time
          // is past the expiration date.
          val isLicenseExpired = licenseType == com.dravivo.core.util.license
            .LicenseUtil.LicenseType.SUBSCRIPTION && new Date().after(licenseUtil.getExpirationDate)
          // Sent as -1 for DEFAULT and as ordinal minus one otherwise, so an enum value with
          // ordinal 3 is sent as 2.
          val firstDayOfWeek = getProjectModelStore.getProjectSettings.getFirstDayOfWeek
        // Stores the chosen device profile in the session data and registers it with the context
        // before the response is built.
        getSession.getData.put(DataKeys.deviceProfile, startPage.deviceProfile)
        DeviceProfileRegistry.register(startPage, getContext, core)

        // Only this outer map is converted with asJava; nested values such as license, uiConfig
        // and roles stay Scala collections.
        Map[String, Object](
              ProfileKeys.user -> user.getDravivoObject,
              ProfileKeys.sessionObject -> getSession.getData.get(DataKeys.sessionObject),
              ProfileKeys.clusterManagerActionInterval -> long2Long(clusterManagerActionInterval),
              ProfileKeys.roles -> roles,
              ProfileKeys.deploymentId -> getProjectModelStore.getProject.getDeploymentID.toString,
              ProfileKeys.license -> Map(
                ProfileKeys.licenseMode -> licenseMode,
                ProfileKeys.licenseExpired -> isLicenseExpired
              ),
              ProfileKeys.metaObjects -> getSchemeManager.getMetaObjects.asScala,
              ProfileKeys.uiConfig -> Map(
                ProfileKeys.navigationMenus -> getNavigationMenus,
                ProfileKeys.profile -> Map(
                  ProfileKeys.profileType -> startPage.deviceProfile.typeName,
                  ProfileKeys.profilePath -> startPage.path
                ),
                ProfileKeys.languageCode -> user.getLanguage.getCode,
                ProfileKeys.uiSettings -> appContext.uiSettings,
                ProfileKeys.uiResources -> appContext.uiResources,
                ProfileKeys.textDirection -> (if (language.getRightToLeft) "rtl" else "ltr"),
                ProfileKeys.firstDayOfWeek -> (if (firstDayOfWeek == ModelFirstDayOfWeekEnum.DEFAULT) -1 else firstDayOfWeek.ordinal - 1),
                ProfileKeys.systemTexts -> getSystemTexts
              ),
              ProfileKeys.status -> int2Integer(200)
            ).asJava
      } else {
        // The failure response carries the status (401 or 402), the profile, and a text direction
        // taken from the project's default language, since no session language is available.
        Map[String, Object](
          ProfileKeys.status -> status,
          ProfileKeys.profile -> Map(
            ProfileKeys.profileType -> startPage.deviceProfile.typeName,
            ProfileKeys.profilePath -> startPage.path
          ),
          ProfileKeys.textDirection -> (if (getProjectModelStore.getLanguages.asScala(getProjectModelStore.defaultLanguage)
          .getRightToLeft) "rtl" else "ltr")
        ).asJava
      }

    responseValues
  }

  /**
    * This method can create a user session and/or return the user and its status
    * @return a tuple containing the user and status of the session
    */
  def getAuthenticatedUser: (com.dravivo.systemwideinterfaces.core.IUser, Integer) = {
    // Returns 200 with the user when a session exists, 401 when guest login is off or fails, and
    // 402 on a license error.
    if (this.getSession == null) {
      if (!getCore.getConfiguration.getEnableGuestLogin) {
        return (null, 401)
      }

      try {
        // The guest session is stored in the field, so later calls and buildResponse reuse it.
        setSession(getCore.initializeGuestSession())
        val user = getSession.getUser
        appContext.logger.info("Anonymous user '%s' created (Number of concurrent sessions: %s)."
          .format(user.getName, getCore.getNumberConcurrentSessions))
        (user, 200)
      } catch {
        // Scala matches cases in order, so this license case is tested before the general
        // Exception case below.
        case e: LicenseRuntimeException => (null, 402)
        case e: Exception =>
          appContext.logger.error(e)
          (null, 401)
      }
    } else {
      (getSession.getUser, 200)
    }
  }

  /**
    * Returns the menu items of each navigation menu, keyed by menu id.
 *
    * @return a list of menu items per navigation menu
    */
  def getNavigationMenus: scala.collection.immutable.Map[String, List[Map[String, Any]]] = {
    // Keys are menu ids as strings; if two menus share an id, toMap keeps the last one.
    appContext
      .menus
      .map(menu =>
        (menu.getId.toString, responseBuilder.buildMenuItems(menu.items))
      ).toMap
  }

  /**
    * Returns the system texts as a nested map built from the parts of their dot-separated keys,
    * leaving out the platform and sign-in texts.
    * @return hierarchy map
    */
  def getSystemTexts = {
    // Leaves out every key that starts with the platform or sign-in prefixes.
    val texts = getProjectModelStore.getSystemTextKeyMapping.asScala.filterKeys(k => !k.startsWith("dravivo.platform") && !k.startsWith("dravivo.signin"))
    val map = Maps.newHashMap[String, Object]()

    texts foreach { case(key, value) =>
      // Each key needs at least four dot-separated parts, and parts after the fourth are ignored;
      // "a.b.c.d" is stored as map(a)(b)(c)(d) = translation.
      val temp = key.split("\\.")
      val translation = getCore.getInternationalizedString(getContext, value)

      // The first three key parts select nested maps, the fourth holds the translation
      val languageMap = getOrCreateSubMap(map, temp(0))
      val moduleMap = getOrCreateSubMap(languageMap, temp(1))
      val typeMap = getOrCreateSubMap(moduleMap, temp(2))
      // When two keys share the first four parts, the later translation overwrites the earlier
      // one.
      typeMap.asScala += (temp(3) -> translation)
    }

    map
  }

  /**
    * Fetches the sub map for a given map and key, or creates it if there does not exist
    * one yet.
    * @param map parent map
    * @param key key of the desired sub map
    * @return sub map
    */
  def getOrCreateSubMap(map: java.util.HashMap[String, Object], key: String):  java.util.HashMap[String, Object] = {
    // If the key already holds a value that is not a HashMap, the cast throws ClassCastException.
    if (map.asScala.contains(key)) {
      map.asScala(key).asInstanceOf[java.util.HashMap[String, Object]];
    } else {
      val subMap = Maps.newHashMap[String, Object]()
      // The new sub map is put into the parent so that later keys with the same prefix reuse it.
      map.asScala += (key -> subMap)
      subMap
    }
  }
}
