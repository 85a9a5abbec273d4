/*
 * Tests reports and data-grid exports end to end over HTTP. start boots one runtime for the whole
 * class on app/ and makes an admin, a plain user and three customers. Each test then logs in and
 * posts JSON actions to "xas/". Report actions name a report widget, found by its position on the
 * CustomerReports page. Exported files are fetched again through "/file?guid=", and Excel files
 * are read back with POI and compared as the texts of their cells.
 */
package com.dravivo

import java.io.ByteArrayInputStream
import java.net.URI
import java.net.http.HttpRequest.BodyPublishers
import java.net.http.{HttpClient, HttpRequest, HttpResponse}

import com.dravivo.core.impl.MxRuntimeImpl
import com.dravivo.modules.exportmanager.ExportManagerModule
import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.apache.poi.ss.usermodel.{DataFormatter, DateUtil}
import org.json.{JSONArray, JSONObject}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterAll, BeforeAll, Test, TestInstance}

import scala.collection.JavaConverters._

/** Reports (chart/table data, parameters, Excel export) and data-grid exports over "xas/" on app/. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ReportsExportsTest {
  private var runtime: MxRuntimeImpl = _
  /**
   * Customer name to object id in decimal text, the form the grid export takes its guids in.
   */
  private var customers: Map[String, String] = _

  @BeforeAll def start(): Unit = {
    // The nanoTime suffix gives each run an empty database; this override wins over TestRuntime's
    // temp-folder default because overrides are applied last.
    runtime = TestRuntime.launch("BuiltInDatabasePath" -> ("target/reports-db-" + System.nanoTime))
    val core = runtime.getMainComponent.core
    val context = core.createSystemContext
    for ((name, role) <- Seq("admin" -> "Administrator", "user" -> "User")) {
      val user = core.create(context, "System.User")
      user.setValue(context, "Name", name)
      user.setValue(context, "Password", "secret")
      // The role is found by name with an escaped XPath and set as a list of ids on the
      // System.UserRoles association.
      user.setValue(context, "System.UserRoles", core.retrieveXPathQueryEscaped(context, "//System.UserRole[Name='%s']", role).asScala.map(_.getId).asJava)
      core.commit(context, user)
    }
    // With MinAge 20 Ann and Cid remain, ages 30+40=70 and balances 10.5+2.25=12.75; by colour Red
    // counts 2 and Blue 1. Every birthday is the epoch, so the date column has a value.
    customers = Seq(("Ann", 30, "10.5", "Red"), ("Bob", 15, "4.5", "Blue"), ("Cid", 40, "2.25", "Red")).map { case (name, age, balance, color) =>
      val customer = core.create(context, "MyFirstModule.Customer")
      customer.setValue(context, "Name", name)
      customer.setValue(context, "Age", Integer.valueOf(age))
      customer.setValue(context, "Balance", new java.math.BigDecimal(balance))
      customer.setValue(context, "Color", color)
      customer.setValue(context, "Birthday", new java.util.Date(0L))
      core.commit(context, customer)
      name -> customer.getId.toLong.toString
    }.toMap
  }

  @AfterAll def stop(): Unit = runtime.shutdown()

  private def xas(session: String, action: String, params: JSONObject): JSONObject = {
    // The HTTP status is merged into the parsed body under "status", so a refused action can be
    // asserted on that field.
    val response = TestRuntime.send(runtime, "/xas/", _.header("Content-Type", "application/json").header("Cookie", session)
      .POST(BodyPublishers.ofString(new JSONObject().put("action", action).put("params", params).toString)))
    new JSONObject(response.body).put("status", response.statusCode)
  }

  /**
   * Keeps the name=value part of each Set-Cookie and joins them with "; ", the form of a Cookie
   * header.
   */
  private def login(name: String): String = TestRuntime.send(runtime, "/xas/", _.header("Content-Type", "application/json")
    .POST(BodyPublishers.ofString(new JSONObject().put("action", "login").put("params",
      new JSONObject().put("username", name).put("password", "secret")).toString)))
    .headers.allValues("Set-Cookie").asScala.map(_.takeWhile(_ != ';')).mkString("; ")

  /**
   * Read as bytes, since the Excel files are binary.
   */
  private def download(session: String, guid: String): Array[Byte] = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
    URI.create("http://localhost:" + runtime.getConnector.getPort + "/file?guid=" + guid)).header("Cookie", session).build(),
    HttpResponse.BodyHandlers.ofByteArray()).body

  /** The sheet's rows as the texts of their cells. */
  private def sheet(xls: Array[Byte]): Seq[Seq[String]] = {
    val formatter = new DataFormatter()
    // DataFormatter gives each cell's text as formatted, e.g. "10.50" for the balance.
    new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0).asScala.toSeq.map(_.asScala.toSeq.map(formatter.formatCellValue))
  }

  private def reportId(index: Int) =
    // Index 0 is the table report and index 1 the chart report, as the tests use them.
    WebUiModule.instance().findPage("MyFirstModule.CustomerReports").getToplevelWidgets.get(index).getId.toString

  private def report(session: String, action: String, index: Int, params: JSONObject = new JSONObject()) =
    // "fileDownload" sends actiontype "retrieve_params"; every other action sends "create".
    xas(session, action, new JSONObject().put("reportid", reportId(index)).put("actiontype", if (action == "fileDownload") "retrieve_params" else "create").put("params", params))

  /**
   * MinAge 20 drops Bob (15). The series are Name, Age and Balance plus a Total row, at index 2,
   * which aggregate_rows names. Ages go through Double because the JSON may carry 30.0.
   */
  @Test def chartReportGivesSeriesAndAggregateRows(): Unit = {
    val session = login("admin")
    val table = report(session, "fileUpload", 0, new JSONObject().put("MinAge", 20)).getJSONObject("report")
    val series = table.getJSONArray("series_data")
    assertEquals(List("Ann", "Cid", "Total"), series.getJSONArray(0).toList.asScala.toList)
    assertEquals(List(30, 40, 70), series.getJSONArray(1).toList.asScala.map(_.toString.toDouble.toInt).toList)
    assertEquals(List("10.50", "2.25", "12.75"), series.getJSONArray(2).toList.asScala.toList)
    assertEquals(List(2), table.getJSONArray("aggregate_rows").toList.asScala.toList)
    assertEquals(List("Name", "Age", "Balance"), table.getJSONArray("series_descriptives").toList.asScala.toList)
    // The Age interval 0.5 to 149.5 covers all three customers, giving Blue 1 and Red 2.
    val chart = report(session, "fileUpload", 1, new JSONObject().put("Age", new JSONArray().put(0.5).put(149.5))).getJSONObject("report")
    assertEquals(List("Blue", "Red"), chart.getJSONArray("interval_descriptives").toList.asScala.toList)
    assertEquals(List(1, 2), chart.getJSONArray("series_data").getJSONArray(0).toList.asScala.map(_.toString.toInt).toList)
    assertEquals("Color", chart.getJSONObject("information").getString("xaxis"))
  }

  /**
   * The admin's MinAge range is 0 to 150 and the user's 18 to 150. MinAge 10 lies outside the
   * user's range, and the answer is 560.
   */
  @Test def reportParametersFollowTheRole(): Unit = {
    def minAge(name: String) = report(login(name), "fileDownload", 0).getJSONObject("report").getJSONObject("params")
      .getJSONObject("MinAge").getJSONArray("values").getJSONArray(0).toList.asScala.map(_.toString.toDouble.toInt).toList
    assertEquals(List(0, 150), minAge("admin"))
    assertEquals(List(18, 150), minAge("user"))
    assertEquals(560, report(login("user"), "fileUpload", 0, new JSONObject().put("MinAge", 10)).getInt("status"))
    // the Java data set counts only the customers of the ages the role may see (Bob is 15)
    assertEquals(List("Red"), report(login("user"), "fileUpload", 1).getJSONObject("report")
      .getJSONArray("interval_descriptives").toList.asScala.toList)
  }

  @Test def reportExportsToExcel(): Unit = {
    val session = login("admin")
    // "resource" exports the report to a file document, whose guid is then downloaded.
    val document = report(session, "resource", 0, new JSONObject().put("MinAge", 20)).getJSONObject("mxobject")
    assertEquals(Seq(Seq("Name", "Age", "Balance"), Seq("Ann", "30", "10.50"), Seq("Cid", "40", "2.25"), Seq("Total", "70", "12.75")),
      sheet(download(session, document.getString("guid"))))
    // the export is deleted after its first download
    assertTrue(new String(download(session, document.getString("guid"))).contains("could not be found"))
    // objectRetrieval on the same guid finds nothing, so the file document object is gone as well.
    assertEquals(0, xas(session, "objectRetrieval", new JSONObject().put("guids", new JSONArray().put(document.getString("guid")))
      .put("options", new JSONObject())).getJSONArray("result").length)
    // The chart export, with no parameters, lists the counts per colour under the headers
    // "Customers" and "Color".
    val chart = report(session, "resource", 1).getJSONObject("mxobject")
    assertEquals(Seq(Seq("Customers", "Color"), Seq("1", "Blue"), Seq("2", "Red")), sheet(download(session, chart.getString("guid"))))
  }

  @Test def gridExportsToCsvAndExcelByXPathAndByIds(): Unit = {
    val session = login("admin")
    val grid = WebUiModule.instance().findPage("MyFirstModule.CustomerOverview").getToplevelWidgets.get(0).asInstanceOf[GridBase]
    // The grid's control bar holds exactly two new buttons, taken in order as the CSV and the
    // Excel export settings.
    val Seq(csv, xls) = grid.readControlBar.getNewButtons.asScala.map(_.getId.toString)
    // asyncId is the format's index, so both runs of a format reuse it, the second starting only
    // after the first has finished.
    for ((settings, asyncId) <- Seq(csv, xls).zipWithIndex; byIds <- Seq(false, true)) {
      val params = new JSONObject().put("sourceId", grid.getId.toString).put("settingsId", settings).put("asyncId", asyncId)
      if (byIds) params.put("guids", new JSONArray().put(customers("Ann")).put(customers("Cid")))
      else params.put("xpath", "//MyFirstModule.Customer[Color = '[%Colour%]']").put("variables", new JSONArray().put(new JSONArray().put("Colour").put("Red")))
      assertEquals(200, xas(session, "componentState", params).getInt("status"))
      var job = xas(session, "backgroundJob", new JSONObject().put("asyncId", asyncId))
      // Polls with no pause until the job reports finished.
      while (!job.getJSONObject("response").getBoolean("finished")) job = xas(session, "backgroundJob", new JSONObject().put("asyncId", asyncId))
      // The file's guid is the first "guid" found in the job's feedback text.
      val guid = """"guid":"(\d+)"""".r.findFirstMatchIn(job.getJSONArray("feedback").toString).get.group(1)
      val file = download(session, guid)
      val rows = if (settings == csv) {
        val text = new String(file, "UTF-8")
        // The CSV begins with a byte order mark, a "sep=;" line and the quoted header; drop(2)
        // skips those two lines.
        assertTrue(text.startsWith("\uFEFFsep=;\n\"Name\";\"Age\";\"Balance\";\"Birthday\"\n"), text)
        text.split("\n").toSeq.drop(2).map(_.split(";").toSeq.map(_.stripPrefix("\"").stripSuffix("\"")))
      } else {
        // Row 1, cell 3 is Ann's Birthday, which must be a date-formatted cell rather than text.
        val cell = new HSSFWorkbook(new ByteArrayInputStream(file)).getSheetAt(0).getRow(1).getCell(3)
        assertTrue(DateUtil.isCellDateFormatted(cell) && cell.getDateCellValue != null)
        sheet(file).drop(1)
      }
      assertEquals(Seq("Ann", "Cid"), rows.map(_.head))
      assertEquals(Seq("Ann", "30", "10.50"), rows.head.take(3))
    }
  }

  @Test def oqlQueriesExportToExcel(): Unit = {
    val core = runtime.getMainComponent.core
    val context = core.createSystemContext
    // Calls the export module directly with a system context, bypassing HTTP. No age filter
    // applies, so Bob appears, and ORDER BY c.Name gives Ann, Bob, Cid.
    val document = ExportManagerModule.exportOqlTables(context, core.create(context, "System.FileDocument"), "ages.xls",
      java.util.Arrays.asList("SELECT c.Name AS Name, c.Age AS Age FROM MyFirstModule.Customer AS c ORDER BY c.Name"), true, null)
    val xls = org.apache.commons.io.IOUtils.toByteArray(core.getFileDocumentContent(context, document))
    assertEquals(Seq(Seq("Name", "Age"), Seq("Ann", "30"), Seq("Bob", "15"), Seq("Cid", "40")), sheet(xls))
  }
}
