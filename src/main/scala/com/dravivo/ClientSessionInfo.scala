/*
 * Answers a client's session-info request by reading the browser time zone, the profile name and a
 * status code from the JSON request, choosing a device profile from the User-Agent header, and
 * returning a Java map for the client. A status other than 200 returns only the result code, the
 * profile and the text direction of the project's default language. Otherwise the session gets its
 * time zone and device type, a home-page redirect is triggered, and the reply carries user,
 * session data, roles, license state, metadata and UI configuration. Menus come from the inner
 * NavigationBuilder, which keeps only entries the session's roles may open. System texts are
 * nested into maps by getMenuTexts through getOrCreateMap.
 */
package com.dravivo

import java.util.{Date, HashMap}
import java.util.{Map => JMap}

import com.google.common.collect.Maps
import com.dravivo.ClientKeys._
import com.dravivo.core.component.{ICore, LocalComponent}
import com.dravivo.core.conf.Configuration
import com.dravivo.core.objectmanagement.SchemeManager
import com.dravivo.core.session.SessionManager
import com.dravivo.core.util.license.LicenseUtil
import com.dravivo.model.settings.ModelFirstDayOfWeekEnum
import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ComponentModelStore, ProjectModelStore}
import com.dravivo.systemwideinterfaces.core.ISession
import com.dravivo.util.roles.RolesUtil
import org.json.JSONObject

import scala.collection.JavaConversions
import scala.collection.JavaConversions._
import scala.collection.JavaConverters._

class ClientSessionInfo( component: LocalComponent, val appModel: RuntimeHost)
      extends ClientAction {

  // scalastyle:off public.methods.have.type

  val getComponentStore: ComponentModelStore = component.store
  val getProjectStore: ProjectModelStore = component.projectStore
  val getSessionManager: SessionManager = component.sessionManager
  val getSchemeManager: SchemeManager = component.schemeManager
  val getConfiguration: Configuration = component.configuration
  val getCore: ICore = component.core

  // Runs once per instance during construction, before any execute call.
  setNameChecked(ActionName)

  /**
   * Lazy, so the builder is created on the first buildMenu call.
   */
  lazy val navigationBuilder = new NavigationBuilder

  // scalastyle:on public.methods.have.type

  def execute(jsonObject: JSONObject): JMap[String, Object] = {
    val timeZone = jsonObject.getInt(TimeZone) // browser timezone
    val profileName = jsonObject.getString(Profile) // profile name
    val session = getContext.getSession
    val header = getRequest.getHeader("User-Agent")
    val deviceProfile = appModel.getClientProfile(header, profileName)
    appModel.getRootLogNode.debug( s"""Using device profile '${deviceProfile.readType.toString}' for User-Agent string "$header" and profile name "$profileName".""")

    val statusCode = jsonObject.getInt(Status)
    // In this branch the session is neither read nor changed, so the text direction falls back to
    // the project's default language; apply throws NoSuchElementException if that language is
    // missing from the map.
    if (statusCode != 200) {
      JavaConversions.mapAsJavaMap(Map[String, AnyRef](
        ResultCode -> statusCode.asInstanceOf[Integer],
        Profile -> Map(
          ProfileName -> deviceProfile.readType._name,
          ProfileLogo -> deviceProfile.readLogo()
        ),
        TextDirection -> (if (getProjectStore.getLanguages.asScala.apply(getProjectStore.defaultLanguage).getRightToLeft) "rtl" else "ltr")
      ))
    }
    else {
      // set the time zone if the session has none yet
      if (session.getTimeZone == null) session.setTimeZone(timeZone)

      // Looked up by the session language's code and used only for TextDirection; a code with no
      // matching project language gives null here.
      val language = getProjectStore.getLanguages().get(session.getLanguage().getCode())
      val clusterManagerActionInterval = getConfiguration.getClusterManagerActionInterval
      // Role names stored on the session are resolved to role objects one by one through the
      // session manager.
      val userRoles = session.getUserRolesNames.asScala.map(s => getSessionManager.getUserRole(s))
      val util = component.licenseUtil
      val licenseMode = if (util.isDeveloperEdition) "DEVELOPMENT" else util.getLicenseMode
      val licenseType: LicenseUtil.LicenseType = util.getLicenseType
      // Only a SUBSCRIPTION license whose expiration date lies before now counts as expired; every
      // other license type reports false.
      val licenseExpired = licenseType == LicenseUtil.LicenseType.SUBSCRIPTION && new Date().after(util.getExpirationDate)

      // Sent as -1 for DEFAULT, otherwise as the constant's ordinal minus one; for example, a
      // constant at ordinal 3 is sent as 2.
      val firstDayOfWeek: ModelFirstDayOfWeekEnum = getProjectStore.getProjectSettings.getFirstDayOfWeek

      // The device type chosen above is kept in the session data under deviceType.
      session.getData().put(SessionDataKeys.deviceType, deviceProfile.readType)
      HomePageRouter.MODULE$.redirectToHomePage(deviceProfile, getContext, getCore)

      JavaConversions.mapAsJavaMap(Map[String, AnyRef](
        User -> session.getUser.getDravivoObject,
        SessionData -> session.getData.get(SessionDataKeys.clientData),
        ClusterActionInterval -> clusterManagerActionInterval,
        UserRoles -> userRoles,
        DeploymentId -> getProjectStore.getProject.getDeploymentID.toString(),
        License -> Map(
          LicenseMode -> licenseMode,
          LicenseExpired -> licenseExpired
        ),
        MetaData -> getSchemeManager.getMetaObjects.asScala,
        UiConfig -> Map (
          Menus -> buildMenu(session),
          Profile -> Map(
            ProfileName -> deviceProfile.readType._name,
            ProfileLogo -> deviceProfile.readLogo()
          ),
          LanguageCode -> session.getUser.getLanguage.getCode,
          ClientSettings -> appModel.getClientSettings,
          ClientFeatures -> appModel.getClientFeatures,
          TextDirection -> (if (language.getRightToLeft) "rtl" else "ltr"),
          FirstDayOfWeek -> (if (firstDayOfWeek == ModelFirstDayOfWeekEnum.DEFAULT) -1 else firstDayOfWeek.ordinal()-1),
          SystemTexts -> getMenuTexts
        ),
        ResultCode -> Integer.valueOf(200)
      ))
    }
  }

  /**
   * Produces one entry per menu keyed by its id string; if two menus share an id, toMap keeps the
   * later one.
   */
  def buildMenu(session:ISession): Map[String, List[Map[String, Any]]] = {
     appModel.getMenus.map{ menu =>
      (menu.getId.toString, navigationBuilder.buildMenuItems(session, menu.readItems))
     }.toMap
  }

  def getMenuTexts: HashMap[String, Any] = {
    // Keys starting with the platform or sign-in prefixes are left out of the client texts.
    val map = getProjectStore.getSystemTextKeyMapping.asScala.filterKeys{ s =>
      !(s.startsWith("dravivo.platform") || s.startsWith("dravivo.signin"))
    }
    val texts: HashMap[String, Any] = Maps.newHashMap[String, Any]()
    for ((key, textKey) <- map) {
      // Each key must have at least four dot-separated parts, since parts(0) to parts(3) are read;
      // for "a.b.c.d" the translation lands at texts(a)(b)(c)(d), and any parts after the fourth
      // are ignored.
      val parts: Array[String] = key.split("\\.")//split the single key in parts
      // The mapped text key is translated for the current request context.
      val internationalizedString = getCore.getInternationalizedString(getContext, textKey)// translate this part
      val m1: HashMap[String, Any] = getOrCreateMap(texts, parts(0))
      val m2: HashMap[String, Any] = getOrCreateMap(m1, parts(1))
      val m3: HashMap[String, Any] = getOrCreateMap(m2, parts(2))
      m3.put(parts(3), internationalizedString) // put the leaf
    }
    texts
  }

  final def getOrCreateMap(map: HashMap[String, Any], s: String): HashMap[String, Any] = {
    // Reuses an existing child map; if a shorter key already stored a string at this spot, the
    // cast fails with ClassCastException.
    if(map.contains(s)){
      map.get(s).asInstanceOf[HashMap[String, Any]]
    }
    else {
      val child: HashMap[String, Any] = Maps.newHashMap[String, Any]()
      map.put(s, child)
      child
    }
  }

  class NavigationBuilder {

    /**
     * An item whose action yields an allowed entry becomes a leaf with icon, caption and action.
     * Any other item, including one whose action is denied, is treated as a group: its sub-items
     * are built recursively, and it is kept only if at least one of them survives.
     */
    def buildMenuItems(session:ISession, list: java.util.List[MenuItem]) : List[Map[String,Any]] = {
      list.asScala.map { item =>
        val option = buildNavigationEntry(session, item.readAction)
        if (option.isDefined)
          Option(
            Map(
              ("icon", translate(item.readImage)),
              ("caption", translateText(item.readCaption)),
              ("action", option.get)
            )
          )
        else {
          val items: List[Map[String,Any]] = buildMenuItems(session, item.readItems)
          if (items.size > 0) // only add submenu items when we have subitems
            Option(
              Map(
                ("icon", translate(item.readImage)),
                ("caption", translateText(item.readCaption)),
                ("items", items)
              )
            )
          else
            Option.empty
        }
      }.filter( _.isDefined).map(_.get).toList
    }

    /**
     * Only microflow actions and form settings holders can become navigation entries; every other
     * element type yields None.
     */
    def buildNavigationEntry(session:ISession, element: ModelElementBase ) : Option[Map[String,Map[String,String]]] = {
      element match {
        case action: MicroflowAction2 => buildMicroflowEntry(session, action)
        case holder: FormSettingsHolder => buildFormEntry(session, holder)
        case _ => Option.empty
      }
    }

    private def buildMicroflowEntry(session:ISession, action: MicroflowAction2): Option[Map[String,Map[String,String]]] = {
      if (!isMicroflowAllowed(session, action))
        return Option.empty
      Option(
        Map("microflow" -> Map(
          ("name", action.readMicroflowSettings.readMicroflow)
         )
        )
      )
    }

    private def buildFormEntry(session:ISession, holder: FormSettingsHolder): Option[Map[String,Map[String,String]]]  = {
      if (!isFormAllowed(session, holder))
        return Option.empty
      Option(
        Map("form" -> Map(
          ("path", JsonHelper.MODULE$.pagePath(getCore.getConfiguration, holder.readFormSettings.readForm))
        ))
      )
    }

    /**
     * The microflow's allowed roles are resolved through RolesUtil and intersected with the
     * session's role names; access requires at least one shared name.
     */
    private def isMicroflowAllowed(session:ISession, action: MicroflowAction2 ) : Boolean = {
      val modelerAllowedUserRoles = getComponentStore.getMicroflows().get(action.readMicroflowSettings.readMicroflow).getModelerAllowedUserRoles()
      val actualRoles = RolesUtil.getActualRoles(getProjectStore, modelerAllowedUserRoles)

      (session.getUserRolesNames.asScala & actualRoles.asScala.toSet).isEmpty == false
    }

    private def isFormAllowed(session:ISession, holder: FormSettingsHolder) = {
      // Reads the allowed roles of the page named by the form settings and applies the same
      // shared-role test as for microflows.
      val list = appModel.getPagesByName.get(holder.readFormSettings.readForm).get.asInstanceOf[PopupWindowSettings].readAllowedUserRoles
      val actualRoles = RolesUtil.getActualRoles(getProjectStore, list)
      (session.getUserRolesNames.asScala & actualRoles.asScala.toSet).isEmpty == false
    }

    /**
     * An empty image name yields an empty string instead of an image URL.
     */
    def translate(s: String): String = {
      if (s.isEmpty)
        ""
      else
        JsonHelper.MODULE$.imageUrl(getCore.getConfiguration, getComponentStore, s)
    }

    def translateText(text: ModelText): String = {
      // The caption is translated using the model text's id as the key.
      getCore.getInternationalizedString(getContext, text.getId.toString)
    }
  }
}
