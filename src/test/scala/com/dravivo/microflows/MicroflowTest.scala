/*
 * Runs the app's microflows both directly through the core and over HTTP as a client posting JSON
 * to "xas/". It checks feedback, validation messages, background jobs and role checks. One runtime
 * serves all tests (PER_CLASS lifecycle), started once with a fresh database directory and guest
 * login enabled, and users ann (Administrator) and bob (User) are created up front. Tests log in
 * through the login action, send back the session cookies from Set-Cookie, and call microflows
 * through componentData.
 */
package com.dravivo.microflows

import java.net.http.HttpRequest.BodyPublishers
import java.net.http.HttpResponse

import com.dravivo.TestRuntime
import com.dravivo.core.impl.MxRuntimeImpl
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoObject}
import org.json.{JSONArray, JSONObject}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterAll, BeforeAll, Test, TestInstance}

import scala.collection.JavaConverters._

/** The app/ microflows run through ICore.execute and from the client over "xas/". */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class MicroflowTest {
  /**
   * Set once in start and read by every test. PER_CLASS lets BeforeAll and AfterAll be instance
   * methods, so this field can hold the runtime.
   */
  private var runtime: MxRuntimeImpl = _
  private def core = runtime.getMainComponent.core

  @BeforeAll def start(): Unit = {
    // nanoTime in the path gives each run its own database directory.
    runtime = TestRuntime.launch("BuiltInDatabasePath" -> ("target/mf-db-" + System.nanoTime), "EnableGuestLogin" -> "true")
    for ((name, role) <- Seq("ann" -> "Administrator", "bob" -> "User")) {
      val context = core.createSystemContext
      val user = core.create(context, "System.User")
      user.setValue(context, "Name", name)
      user.setValue(context, "Password", "secret")
      // Looks up the role by name with an escaped XPath query and stores the ids of the matching
      // roles as the user's roles.
      user.setValue(context, "System.UserRoles", core.retrieveXPathQueryEscaped(context, "//System.UserRole[Name='%s']", role).asScala.map(_.getId).asJava)
      core.commit(context, user)
    }
  }

  @AfterAll def stop(): Unit = runtime.shutdown()

  /**
   * Creates and commits an object with the given Name in a fresh system context. A null name is
   * allowed and is used for the validation test.
   */
  private def create(entity: String, name: String): IDravivoObject = {
    val context = core.createSystemContext
    val obj = core.create(context, entity)
    obj.setValue(context, "Name", name)
    core.commit(context, obj)
  }

  /**
   * Posts {"action", "params"}; putOpt leaves out contextObjects when it is null. The Cookie
   * header is sent only when a cookie is given.
   */
  private def xas(action: String, params: JSONObject, cookie: String, contextObjects: JSONArray = null): HttpResponse[String] = TestRuntime.send(runtime, "/xas/", b => {
    val r = b.header("Content-Type", "application/json").POST(BodyPublishers.ofString(new JSONObject().put("action", action).put("params", params)
      .putOpt("contextObjects", contextObjects).toString))
    if (cookie == null) r else r.header("Cookie", cookie)
  })

  /**
   * Keeps the name=value part of each Set-Cookie, dropping the attributes after the first ';', and
   * joins them into a Cookie header: "a=1; Path=/" becomes "a=1".
   */
  private def session(response: HttpResponse[String]) = response.headers.allValues("Set-Cookie").asScala.map(_.takeWhile(_ != ';')).mkString("; ")

  private def login(name: String) = session(xas("login", new JSONObject().put("username", name).put("password", "secret"), null))

  /**
   * An empty argument list sends selectionType "none", otherwise "selection", with the ids as
   * strings. asyncId is added only when it is non-zero, and 0 means a synchronous call.
   */
  private def call(cookie: String, microflow: String, args: Seq[IDravivoObject], asyncId: Long = 0): HttpResponse[String] = {
    val params = new JSONObject().put("actionName", "MyFirstModule." + microflow)
      .put("selectionType", if (args.isEmpty) "none" else "selection").put("guids", new JSONArray(args.map(_.getId.toString).asJava))
    xas("componentData", if (asyncId == 0) params else params.put("asyncId", asyncId), cookie)
  }

  /**
   * Re-reads the customer by name to see its committed Visits, so customer names must differ
   * across tests (Cid, Dot, Eve).
   */
  private def visits(customer: IDravivoObject): AnyRef = core.retrieveXPathQueryEscaped(core.createSystemContext,
    "//MyFirstModule.Customer[Name='%s']", customer.getValue[String](null, "Name")).get(0).getValue[AnyRef](null, "Visits")

  @Test def eachMicroflowGivesItsFeedbackThroughTheCoreAndTheClient(): Unit = {
    val cid = create("MyFirstModule.Customer", "Cid")
    val document = create("MyFirstModule.CustomerDocument", "report.txt")
    val cookie = login("ann")
    // Each row gives the microflow, its arguments, the expected feedback type in lower case and
    // text its parameters must contain.
    for ((microflow, args, feedback, text) <- Seq(
      ("ShowCustomer", Seq(cid), "open_form", cid.getId.toString),
      ("Greet", Seq(cid), "text_message", "Hello Cid, this is visit"),
      ("Welcome", Seq(cid), "text_message", "Welcome, Cid!"),
      ("UpdateCustomer", Seq(cid), "refresh_object", cid.getId.toString),
      ("DownloadDocument", Seq(document), "download_file", document.getId.toString),
      ("ClosePage", Nil, "close", ""),
      ("GoHome", Nil, "open_form", "CustomerOverview"))) {
      // A fresh context per microflow makes the feedback list hold only that call's feedback.
      val context: IContext = runtime.getMainComponent.sessionManager.login("bob", "secret").createContext() // ann stays logged in on the client
      core.execute[AnyRef](context, "MyFirstModule." + microflow, args: _*)
      // The feedback type is lower-cased to match the names in the table above.
      assertTrue(context.getFeedbackList.asScala.exists(f => f.getType.toString.toLowerCase == feedback && f.getParams.toString.contains(text)), microflow)
      val body = call(cookie, microflow, args).body
      assertTrue(body.contains("\"type\":\"" + feedback) && body.contains(text), microflow + ": " + body)
    }
    assertEquals(2L, visits(cid).asInstanceOf[Number].longValue)
    // a context object without a current object is the only item of the feedback's context
    val closed = new JSONObject(xas("componentData", new JSONObject().put("actionName", "MyFirstModule.ClosePage"), cookie, new JSONArray().put(cid.getId.toString)).body)
    assertEquals(1, closed.getJSONArray("feedback").getJSONObject(0).getJSONObject("context").getJSONArray("items").length, closed.toString)
    // Run with a system context, Welcome returns Boolean true.
    assertEquals(java.lang.Boolean.TRUE, core.execute[AnyRef](core.createSystemContext, "MyFirstModule.Welcome", cid))
  }

  @Test def validationFeedbackNamesTheMember(): Unit = {
    val nameless = create("MyFirstModule.Customer", null)
    val response = call(login("ann"), "UpdateCustomer", Seq(nameless))
    // A validation failure answers 551 with the microflow's message in the body.
    assertEquals(551, response.statusCode)
    assertTrue(response.body.contains("A customer needs a name."), response.body)
    // the session's device type compares as the enumeration value it is
    val desktop = runtime.getMainComponent.schemeManager.getEnumeration("System.DeviceType").getEnumValues.get("Desktop")
    // The expression is evaluated with currentDeviceType bound to the Desktop enumeration value
    // and must yield true.
    assertEquals(true, com.dravivo.languages.LanguageParser.parseMxExpression(runtime.getMainComponent, "$currentDeviceType = System.DeviceType.Desktop")
      .evaluate(core.createSystemContext, java.util.Collections.singletonMap[String, AnyRef]("currentDeviceType", desktop)))
    // an empty template parameter leaves nothing in the message
    assertTrue(call(login("ann"), "Greet", Seq(nameless)).body.contains("Hello , this is visit"))
  }

  @Test def asyncCallsAreCollectedAsBackgroundJobs(): Unit = {
    val cookie = login("ann")
    // With asyncId 42 the call answers 200 at once; the result is fetched later through
    // backgroundJob under the same id.
    assertEquals(200, call(cookie, "Greet", Seq(create("MyFirstModule.Customer", "Dot")), 42).statusCode)
    var body = ""
    // Polls up to 50 times, 100 ms apart (about five seconds), and stops as soon as the body
    // reports finished.
    for (_ <- 1 to 50 if !body.contains("\"finished\":true")) { Thread.sleep(100); body = xas("backgroundJob", new JSONObject().put("asyncId", 42), cookie).body }
    // Dot is a new customer, so this is visit 1.
    assertTrue(body.contains("\"finished\":true") && body.contains("Hello Dot, this is visit 1."), body)
  }

  @Test def usersWithoutTheRoleAreRefusedAndGuestsAskedToLogIn(): Unit = {
    val customer = create("MyFirstModule.Customer", "Eve")
    // bob lacks the needed role, so the call is refused with 560 and Visits stays 0, which shows
    // the microflow did not run.
    assertEquals(560, call(login("bob"), "UpdateCustomer", Seq(customer)).statusCode)
    assertEquals(0L, visits(customer).asInstanceOf[Number].longValue)
    // A sessionInfo request without a cookie opens a guest session, whose cookies are used for the
    // call below.
    val guest = session(xas("sessionInfo", new JSONObject().put("timeZone", 0).put("profile", "desktop"), null))
    assertTrue(call(guest, "ClosePage", Nil).body.contains("\"type\":\"show_login\""))
  }
}
