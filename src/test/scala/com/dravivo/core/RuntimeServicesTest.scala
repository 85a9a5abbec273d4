/*
 * Drives the runtime through its admin HTTP port and checks its internal services directly,
 * covering the debugger, held-back DDL, refused starts and logins, licence expiry, the HSQLDB
 * manager, the object cache, the identifier pool and background actions. A shared runtime serves
 * the tests that leave it in a usable state, while tests that need another DTAP mode, admin
 * password or tampered licence clock launch their own runtime and shut it down in a finally block.
 * The admin helper posts an action and its params as JSON to the admin port and returns the status
 * code with the parsed body.
 */
package com.dravivo.core

import java.net.{Socket, URI}
import java.net.http.{HttpClient, HttpRequest, HttpResponse}
import java.util.UUID
import java.util.concurrent.{CountDownLatch, TimeUnit}

import com.dravivo.TestRuntime
import com.dravivo.core.actionmanagement.CoreAction
import com.dravivo.core.impl.MxRuntimeImpl
import com.dravivo.core.util.license.LicenseUtil
import org.json.JSONObject
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterAll, Assumptions, Test, TestInstance}

import scala.collection.JavaConverters._

/** The admin path and the runtime services: object cache, identifier pool, async and scheduled actions. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class RuntimeServicesTest {
  private val runtime = TestRuntime.launch()
  private val component = runtime.getMainComponent
  private val ctx = component.core.createSystemContext

  @AfterAll def stop(): Unit = runtime.shutdown()

  /**
   * Sends a fresh HTTP client request to the root of the runtime's admin port; the response body
   * must be JSON.
   */
  private def admin(rt: MxRuntimeImpl, action: String, params: JSONObject = new JSONObject()): (Int, JSONObject) = {
    val response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + rt.getAdminPort + "/"))
      .POST(HttpRequest.BodyPublishers.ofString(new JSONObject().put("action", action).put("params", params).toString)).build(),
      HttpResponse.BodyHandlers.ofString())
    (response.statusCode, new JSONObject(response.body))
  }

  @Test def debuggerIsEnabledAndDisabledOverTheAdminPath(): Unit = {
    assertEquals(200, admin(runtime, "enable_debugger", new JSONObject().put("password", "secret"))._1)
    assertTrue(admin(runtime, "get_debugger_status")._2.getJSONObject("feedback").getBoolean("enabled"))
    admin(runtime, "disable_debugger")
    assertFalse(admin(runtime, "get_debugger_status")._2.getJSONObject("feedback").getBoolean("enabled"))
    // An empty password is refused with status 500 and a fixed message.
    val (status, refused) = admin(runtime, "enable_debugger", new JSONObject().put("password", ""))
    assertEquals(500, status)
    assertEquals("Error while enabling debugger.", refused.getString("message"))
    // An unknown action answers 404.
    assertEquals(404, admin(runtime, "no_such_action")._1)
  }

  @Test def ddlWaitsForTheAdminOutsideDevelopment(): Unit = {
    val waiting = TestRuntime.launch("DTAPMode" -> "T")
    try {
      // Outside development the runtime holds back its schema commands until the admin executes
      // them, and it has no identifier pool until then.
      val commands = admin(waiting, "get_ddl_commands")._2.getJSONObject("feedback").getJSONArray("ddl_commands")
      assertTrue(commands.length > 0)
      assertNull(waiting.getMainComponent.identifierPool)
      assertEquals(200, admin(waiting, "execute_ddl_commands")._1)
      // After execution no commands remain, and objects can be committed and counted.
      assertEquals(0, admin(waiting, "get_ddl_commands")._2.getJSONObject("feedback").getJSONArray("ddl_commands").length)
      val core = waiting.getMainComponent.core
      val context = core.createSystemContext
      core.commit(context, core.instantiate(context, "MyFirstModule.Tag"))
      assertEquals(1L, core.retrieveXPathQueryAggregate(context, "count(//MyFirstModule.Tag)").longValue)
    } finally waiting.shutdown()
  }

  @Test def acceptanceRefusesAnAdminWithPassword1(): Unit = {
    val refusing = TestRuntime.launch("DTAPMode" -> "A", "AdminPassword" -> "1")
    try {
      // Two attempts both return result 5, so the refusal is not a one-off.
      for (_ <- 1 to 2) assertEquals(5, admin(refusing, "execute_ddl_commands")._2.getInt("result"))
      val login = TestRuntime.send(refusing, "/xas/", _.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(
        new JSONObject().put("action", "login").put("params", new JSONObject().put("username", "Admin").put("password", "1")).toString)))
      // Logging in as Admin with that same password is also refused.
      assertNotEquals(200, login.statusCode)
    } finally refusing.shutdown()
  }

  @Test def loginAfterTheUnlicensedRuntimeDurationAnswers402(): Unit = {
    val expired = TestRuntime.launch()
    try {
      // the runtime has run past its limit: its start lies further back than the limit on the running-time clock
      val start = classOf[LicenseUtil].getDeclaredField("startNanos")
      start.setAccessible(true)
      val licence = expired.getMainComponent.licenseUtil
      // Moves the recorded start back by the maximum duration plus one second by reflection, so
      // the limit counts as already passed.
      start.setLong(licence, start.getLong(licence) - TimeUnit.MILLISECONDS.toNanos(LicenseUtil.MaxRuntimeDurationMillis + 1000))
      val login = TestRuntime.send(expired, "/xas/", _.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(
        new JSONObject().put("action", "login").put("params", new JSONObject().put("username", "Admin").put("password", "Admin123")).toString)))
      // After the limit, the client login answers 402 instead of logging in.
      assertEquals(402, login.statusCode)
    } finally expired.shutdown()
  }

  @Test def hsqldbManagerOpensOnTheBuiltInDatabase(): Unit = {
    // Skipped unless a display is available and AWT is not headless.
    Assumptions.assumeTrue(System.getenv("DISPLAY") != null && !java.awt.GraphicsEnvironment.isHeadless, "no display")
    assertEquals(200, admin(runtime, "start_hsqldb_gui")._1)
    // Opening a socket to port 9001 fails unless something is listening there after the start.
    new Socket("localhost", 9001).close()
  }

  @Test def objectCacheKeepsObjectsPerKey(): Unit = {
    val cache = component.mxObjectCache
    val (key, other) = (UUID.randomUUID, UUID.randomUUID)
    val tag = component.core.instantiate(ctx, "MyFirstModule.Tag")
    cache.put(key, tag)
    // An object is found only under the key it was put with; the same id under another key gives
    // null.
    assertSame(tag, cache.fetch(key, tag.getId))
    assertNull(cache.fetch(other, tag.getId))
    assertEquals(Seq(tag.getId), cache.getMxIds(key).asScala.toSeq)
    cache.remove(key, tag.getId)
    assertNull(cache.fetch(key, tag.getId))
  }

  @Test def identifierPoolHandsOutIdsInBlocks(): Unit = {
    val entity = component.schemeManager.getEntityId(component.core.getMetaObject("MyFirstModule.Order"))
    // 150 ids are drawn for the Order entity and must all differ.
    val ids = (1 to 150).map(_ => component.identifierPool.newDravivoIdentifier(entity))
    assertEquals(150, ids.map(_.toLong).distinct.size)
    // Each id carries the entity id it was drawn for and resolves back to the entity name.
    assertTrue(ids.forall(_.getEntityId == entity))
    assertEquals("MyFirstModule.Order", ids.last.getObjectType)
  }

  @Test def asyncAndScheduledActionsRun(): Unit = {
    val context = ctx
    val session = context.getSession
    val manager = component.actionManager
    manager.executeWithAsyncId(new CoreAction[String](context) { override def execute(): String = "done" }, 7L)
    // The job is looked up by its async id 7 among the background jobs of the context's session.
    val job = manager.getBackgroundJobs(session.getId).asScala.find(_.asyncId == 7L).get
    assertEquals("done", job.future.get(10, TimeUnit.SECONDS))
    // The job runs with its own context, not the caller's.
    assertNotSame(context, job.jobContext)
    val ran = new CountDownLatch(1)
    // The scheduled action counts the latch down after a 10 ms delay; the wait allows up to 10
    // seconds.
    manager.schedule(new CoreAction[Unit](context) { override def execute(): Unit = ran.countDown() }, 10, TimeUnit.MILLISECONDS)
    assertTrue(ran.await(10, TimeUnit.SECONDS))
  }
}
