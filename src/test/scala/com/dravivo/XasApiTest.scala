/*
 * Drives the client API over HTTP against one runtime shared by all tests of the class. start
 * makes an administrator "demo" and a plain "user", both with the password "secret". Each test
 * logs in afresh, keeps the session cookies and posts actions as JSON {action, params}. The tests
 * cover login and sessions, object changes and rollback, retrievals and aggregates, entity access,
 * and file upload and download.
 */
package com.dravivo

import java.net.URI
import java.net.http.HttpRequest.BodyPublishers
import java.net.http.{HttpClient, HttpRequest, HttpResponse}

import com.dravivo.core.impl.MxRuntimeImpl
import com.dravivo.core.objectmanagement.DravivoIdentifier
import org.json.{JSONArray, JSONObject}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterAll, BeforeAll, Test, TestInstance}

import scala.collection.JavaConverters._

/** The client API "xas/" and the file endpoint, over HTTP against the runtime started on app/. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class XasApiTest {
  private var runtime: MxRuntimeImpl = _

  @BeforeAll def start(): Unit = {
    // The nanoTime suffix gives each run an empty database.
    runtime = TestRuntime.launch("BuiltInDatabasePath" -> ("target/xas-db-" + System.nanoTime))
    // users to log in with, made through the core as an administrator would
    val core = runtime.getMainComponent.core
    val context = core.createSystemContext
    for ((name, role) <- Seq("demo" -> "Administrator", "user" -> "User")) {
      val user = core.create(context, "System.User")
      user.setValue(context, "Name", name)
      user.setValue(context, "Password", "secret")
      val roles = core.retrieveXPathQueryEscaped(context, "//System.UserRole[Name='%s']", role)
      user.setValue(context, "System.UserRoles", roles.asScala.map(_.getId).asJava)
      core.commit(context, user)
    }
  }

  @AfterAll def stop(): Unit = runtime.shutdown()

  /**
   * A null cookie sends no Cookie header; contentType is changed only to check that a non-JSON
   * request is refused.
   */
  private def xas(action: String, params: JSONObject, cookie: String = null, contentType: String = "application/json") =
    TestRuntime.send(runtime, "/xas/", b => {
      val r = b.header("Content-Type", contentType).POST(BodyPublishers.ofString(
        new JSONObject().put("action", action).put("params", params).toString))
      if (cookie == null) r else r.header("Cookie", cookie)
    })

  private def json(response: HttpResponse[String]) = new JSONObject(response.body)

  /**
   * With its defaults, logs in as "demo" with the right password.
   */
  private def login(password: String = "secret", user: String = "demo"): HttpResponse[String] =
    xas("login", new JSONObject().put("username", user).put("password", password))

  private def cookie(response: HttpResponse[String]) =
    // Keeps the name=value part of each Set-Cookie and joins them with "; ", the form of a Cookie
    // header.
    response.headers.allValues("Set-Cookie").asScala.map(_.takeWhile(_ != ';')).mkString("; ")

  private def create(session: String, entity: String): String =
    // createObject takes the entity under "labelString56" and answers with the new object under
    // "labelString55", whose guid is returned.
    json(xas("createObject", new JSONObject().put("labelString56", entity), session))
      .getJSONObject("labelString55").getString("guid")

  @Test def nonJsonRequestsAnswer401(): Unit =
    // The wrong content type is refused with 401, even for login.
    assertEquals(401, xas("login", new JSONObject(), contentType = "text/plain").statusCode)

  @Test def loginSetsCookiesAndRefusesABadPassword(): Unit = {
    val good = login()
    assertEquals(200, good.statusCode)
    // A good login sets both an XASSESSIONID cookie and an XASID cookie whose value starts with
    // "0.".
    assertTrue(cookie(good).contains("XASSESSIONID=") && cookie(good).contains("XASID=0."))
    assertEquals(401, login("wrong").statusCode)
  }

  @Test def sessionInfoGivesUserRolesMetaObjectsAndMenus(): Unit = {
    // timeZone and profile are the session settings sent with the request.
    val info = json(xas("sessionInfo", new JSONObject().put("timeZone", 60).put("profile", "desktop"), cookie(login())))
    assertEquals("demo", info.getJSONObject("user").getJSONObject("attributes").getJSONObject("Name").getString("value"))
    assertEquals(List("Administrator"), info.getJSONArray("userRoles").toList.asScala)
    assertTrue(info.getJSONArray("metaData").toList.asScala.exists(_.toString.contains("MyFirstModule.Customer")))
    val menus = info.getJSONObject("uiConfig").getJSONObject("menus")
    assertTrue(menus.toString.contains("MyFirstModule/CustomerOverview.mxf"))
  }

  @Test def aSecondLoginEndsTheFirstSession(): Unit = {
    val first = cookie(login())
    create(first, "MyFirstModule.Customer")
    // the session's new object is in the session's cache until the session ends
    val id = first.split("; ").find(_.startsWith("XASSESSIONID=")).get.stripPrefix("XASSESSIONID=")
    val caches = net.sf.ehcache.CacheManager.getInstance
    // Checks up to 50 times, 100 ms apart, until the cache's existence matches expected, then
    // returns the last state; cached(false) giving false means the cache is gone.
    def cached(expected: Boolean) = { for (_ <- 1 to 50 if caches.cacheExists(id) != expected) Thread.sleep(100); caches.cacheExists(id) }
    assertTrue(cached(true))
    // A second login as the same user "demo" ends the first session, whose cookie then gets 460.
    login()
    assertEquals(460, xas("keepAlive", new JSONObject(), first).statusCode)
    assertFalse(cached(false))
  }

  @Test def createChangeCommitRollbackDelete(): Unit = {
    val session = cookie(login())
    val guid = create(session, "MyFirstModule.Customer")
    // the valid value is kept, the wrong one reported; an id of no entity is skipped
    val wrong = xas("changeObjects", new JSONObject().put(guid, new JSONObject().put("Name", "Ann").put("Age", "not a number"))
      .put(((999L << DravivoIdentifier.EntityShift) + 1).toString, new JSONObject().put("Name", "Nobody")), session)
    // The bad Age makes the whole answer 551, with a validation entry that names the object's guid
    // and Age.
    assertEquals(551, wrong.statusCode)
    assertEquals(guid, json(wrong).getJSONArray("validation").getJSONObject(0).getString("guid"))
    assertTrue(json(wrong).getJSONArray("validation").getJSONObject(0).toString.contains("Age"))
    // The commit stores Name "Ann", kept despite the failed Age, so the rollback after the change
    // to "Bob" returns "Ann".
    assertEquals(200, xas("commitObject", new JSONObject().put("labelString63", guid), session).statusCode)
    xas("changeObjects", new JSONObject().put(guid, new JSONObject().put("Name", "Bob")), session)
    val rolledBack = json(xas("rollback", new JSONObject().put("guid", guid), session)).getJSONObject("rollbackResult")
    assertEquals("Ann", rolledBack.getJSONObject("attributes").getJSONObject("Name").getString("value"))
    assertEquals(200, xas("deleteObjects", new JSONObject().put("labelString58", new JSONArray().put(guid)), session).statusCode)
    // After the delete, retrieving the guid gives an empty result.
    assertEquals(0, json(xas("objectRetrieval", new JSONObject().put("guids", new JSONArray().put(guid))
      .put("options", new JSONObject()), session)).getJSONArray("result").length)
  }

  @Test def retrievalsByPathIdsXPathAndAggregates(): Unit = {
    val session = cookie(login())
    // Sorted by Name the customers are Ada, Bea, Cid; their ages sum to 31+42+27=100, an average
    // of 33.33.
    val customers = Seq("Cid" -> "31", "Ada" -> "42", "Bea" -> "27").map { case (name, age) =>
      val guid = create(session, "MyFirstModule.Customer")
      xas("changeObjects", new JSONObject().put(guid, new JSONObject().put("Name", name).put("Age", age)), session)
      xas("commitObject", new JSONObject().put("labelString63", guid), session)
      guid
    }
    val order = create(session, "MyFirstModule.Order")
    // A reference is set by giving the customer's guid as the association's value.
    xas("changeObjects", new JSONObject().put(order, new JSONObject().put("MyFirstModule.Order_Customer", customers.head)), session)
    xas("commitObject", new JSONObject().put("labelString63", order), session)
    val byPath = json(xas("pathRetrieval", new JSONObject().put("guid", order).put("path", "MyFirstModule.Order_Customer"), session))
    assertEquals(customers.head, byPath.getJSONArray("result").getJSONObject(0).getString("guid"))
    // Following the same association from the customer's side gives the order back.
    val reverse = json(xas("pathRetrieval", new JSONObject().put("guid", customers.head).put("path", "MyFirstModule.Order_Customer"), session))
    assertEquals(order, reverse.getJSONArray("result").getJSONObject(0).getString("guid"))
    val tags = Seq(create(session, "MyFirstModule.Tag"), create(session, "MyFirstModule.Tag"))
    // A reference set takes a JSON array of guids.
    xas("changeObjects", new JSONObject().put(customers(1), new JSONObject().put("MyFirstModule.Customer_Tags", new JSONArray(tags.asJava))), session)
    assertEquals(tags.toSet, json(xas("pathRetrieval", new JSONObject().put("guid", customers(1)).put("path", "MyFirstModule.Customer_Tags"), session))
      .getJSONArray("result").toList.asScala.map(_.asInstanceOf[java.util.Map[String, AnyRef]].get("guid")).toSet)
    (tags :+ customers(1)).foreach(guid => xas("commitObject", new JSONObject().put("labelString63", guid), session))
    val ada = json(xas("schemeData", new JSONObject().put("xpath", "//MyFirstModule.Customer[Name='Ada']").put("options", new JSONObject()), session))
    assertEquals(2, ada.getJSONArray("objects").getJSONObject(0).getJSONObject("attributes").getJSONObject("MyFirstModule.Customer_Tags").getJSONArray("value").length)
    // the session's new and changed objects, of both entities
    xas("changeObjects", new JSONObject().put(customers(2), new JSONObject().put("Name", "Eve")), session)
    val byIds = json(xas("objectRetrieval", new JSONObject().put("guids", new JSONArray((customers :+ order :+ tags.head).asJava))
      .put("options", new JSONObject()), session)).getJSONArray("result").toString
    // "Bea" is absent because the session's uncommitted change to "Eve" is what gets returned.
    assertTrue(byIds.contains("MyFirstModule.Order") && byIds.contains("MyFirstModule.Tag") && byIds.contains("\"Eve\"") && !byIds.contains("\"Bea\""))
    // Sorted ascending by Name, offset 1 and limit 1 give Bea; count is the total, 3, not the page
    // size.
    val page = json(xas("schemeData", new JSONObject().put("xpath", "//MyFirstModule.Customer").put("checkAcl", true)
      .put("options", new JSONObject().put("offset", 1).put("limit", 1)
        .put("attributes", new JSONArray().put(new JSONArray().put("Name").put("asc")))), session))
    assertEquals(3, page.getInt("count"))
    assertEquals("Bea", page.getJSONArray("objects").getJSONObject(0).getJSONObject("attributes").getJSONObject("Name").getString("value"))
    val sum = json(xas("aggregate", new JSONObject().put("xpath", "sum(//MyFirstModule.Customer/Age)").put("resultType", "integer"), session))
    assertEquals(100, sum.getInt("aggregateValue"))
    val avg = json(xas("aggregate", new JSONObject().put("xpath", "avg(//MyFirstModule.Customer/Age)").put("resultType", "float"), session))
    assertEquals(33.33, avg.getDouble("aggregateValue"), 0.01)
    // a path's last step keeps its own predicate beside the earlier step's sub query (Cid is 31)
    val older = json(xas("aggregate", new JSONObject().put("xpath", "count(//MyFirstModule.Order[MyFirstModule.Order_Customer/MyFirstModule.Customer/Name='Cid']" +
      "/MyFirstModule.Order_Customer/MyFirstModule.Customer[Age > 40])").put("resultType", "integer"), session))
    assertEquals(0, older.getInt("aggregateValue"))
    // The newest createdDate, read as an integer, is positive.
    val newest = json(xas("aggregate", new JSONObject().put("xpath", "max(//MyFirstModule.Customer/createdDate)").put("resultType", "integer"), session))
    assertTrue(newest.getLong("aggregateValue") > 0)
    val grid = WebUiModule.instance().findPage("MyFirstModule.CustomerOverview").getToplevelWidgets.get(0).getId
    // The grid widget's id, passed as options.guid, decides the schema the object is retrieved
    // with.
    val byId = json(xas("retrieveById", new JSONObject().put("identifier", customers.head)
      .put("options", new JSONObject().put("guid", grid.toString)), session))
    assertEquals("Cid", byId.getJSONArray("retrievedObjects").getJSONObject(0).getJSONObject("attributes").getJSONObject("Name").getString("value"))
    // a data view's schema names its reference selector's association
    val view = WebUiModule.instance().findPage("MyFirstModule.OrderEdit").getToplevelWidgets.get(0).getId
    val byView = json(xas("retrieveById", new JSONObject().put("identifier", order).put("options", new JSONObject().put("guid", view.toString)), session))
    assertEquals(customers.head, byView.getJSONArray("retrievedObjects").getJSONObject(0).getJSONObject("attributes")
      .getJSONObject("MyFirstModule.Order_Customer").getString("value"))
  }

  /**
   * The plain user is refused with 560 when deleting a Tag and when creating a Tag or a
   * System.User.
   */
  @Test def entityAccessRulesDecideCreateAndDelete(): Unit = {
    val admin = cookie(login())
    val tag = create(admin, "MyFirstModule.Tag")
    xas("commitObject", new JSONObject().put("labelString63", tag), admin)
    val user = cookie(login(user = "user"))
    assertEquals(560, xas("deleteObjects", new JSONObject().put("labelString58", new JSONArray().put(tag)), user).statusCode)
    for (entity <- Seq("MyFirstModule.Tag", "System.User"))
      assertEquals(560, xas("createObject", new JSONObject().put("labelString56", entity), user).statusCode)
    // the user's own new note meets its rule's XPath [System.owner = '[%CurrentUser%]']
    val note = create(user, "MyFirstModule.Note")
    assertEquals(200, xas("changeObjects", new JSONObject().put(note, new JSONObject().put("Text", "mine")), user).statusCode)
  }

  @Test def filesUploadIntoFileDocumentsAndImagesAndDownloadAgain(): Unit = {
    val session = cookie(login())
    val png = new java.io.ByteArrayOutputStream()
    // A 2x2 PNG gives the image entity real image content.
    javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png)
    for ((entity, content) <- Seq("MyFirstModule.CustomerDocument" -> "hello file".getBytes, "MyFirstModule.CustomerPhoto" -> png.toByteArray)) {
      val guid = create(session, entity)
      val boundary = "b7b7b7"
      val body = new java.io.ByteArrayOutputStream()
      // The multipart body is built by hand around a fixed boundary, with one "file" part.
      body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.bin\"\r\n" +
        "Content-Type: application/octet-stream\r\n\r\n").getBytes)
      body.write(content)
      body.write(("\r\n--" + boundary + "--\r\n").getBytes)
      val upload = TestRuntime.send(runtime, "/file?guid=" + guid, _.header("Cookie", session)
        .header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(BodyPublishers.ofByteArray(body.toByteArray)))
      assertEquals(200, upload.statusCode)
      val download = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" +
        runtime.getConnector.getPort + "/file?guid=" + guid)).header("Cookie", session).build(), HttpResponse.BodyHandlers.ofByteArray())
      // The download returns the uploaded bytes unchanged, for both the file and the image.
      assertArrayEquals(content, download.body)
    }
    // An id with no uploaded file answers with the text "File download failed!".
    assertTrue(TestRuntime.send(runtime, "/file?guid=123456789&target=inline", _.header("Cookie", session)).body.contains("File download failed!"))
  }
}
