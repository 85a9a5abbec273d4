/*
 * Runs the runtime against a real PostgreSQL server and renders the DDL and a paged query for SQL
 * Server and Oracle without any server. The PostgreSQL test is skipped when no connection can be
 * opened to the configured host and port within a second; it creates a uniquely named database,
 * stores users and customers, sorts along a reverse association and then pages data through the
 * client HTTP path with a logged-in session. The rendering test builds a connection provider and a
 * JDBC data store from plain properties for each database type, generates the schema commands and
 * a hand-built select query, and compares the output as text.
 */
package com.dravivo.connectionbus

import java.io.File
import java.net.{InetSocketAddress, Socket}
import java.net.http.HttpRequest.BodyPublishers
import java.util.Properties

import com.dravivo._
import com.dravivo.connectionbus.retrieve.query.oql._
import com.dravivo.core.conf.Configuration
import org.json.JSONObject
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test

import scala.collection.JavaConverters._
import scala.util.Try

/** The runtime on PostgreSQL for real (skipped without a server at PGHOST:PGPORT), the SQL of SQL Server and Oracle rendered. */
class OtherDatabasesTest {
  @Test def runsOnPostgresql(): Unit = {
    // Host, port, user and password come from the usual PostgreSQL environment variables, with
    // local defaults.
    val host = sys.env.getOrElse("PGHOST", "localhost")
    val port = sys.env.getOrElse("PGPORT", "5432")
    // The assumption turns a missing server into a skipped test instead of a failure.
    assumeTrue(Try(new Socket().connect(new InetSocketAddress(host, port.toInt), 1000)).isSuccess, "no PostgreSQL server at " + host + ":" + port)
    // The nanosecond suffix gives every run its own database name.
    val runtime = TestRuntime.launch("DatabaseType" -> "POSTGRESQL", "DatabaseHost" -> host, "DatabasePort" -> port,
      "DatabaseName" -> ("dravivo" + System.nanoTime), "DatabaseUserName" -> sys.env.getOrElse("PGUSER", "postgres"),
      "DatabasePassword" -> sys.env.getOrElse("PGPASSWORD", ""))
    try {
      val core = runtime.getMainComponent.core
      val ctx = core.createSystemContext
      def commit(entity: String, values: (String, AnyRef)*) = {
        val obj = core.instantiate(ctx, entity)
        values.foreach { case (member, value) => obj.setValue(ctx, member, value) }
        core.commit(ctx, obj)
      }
      commit("System.User", "Name" -> "demo", "Password" -> "secret",
        "System.UserRoles" -> core.retrieveXPathQueryEscaped(ctx, "//System.UserRole[Name='%s']", "Administrator").asScala.map(_.getId).asJava)
      Seq("Ann" -> 30, "Bob" -> 40, "Cid" -> 50).foreach { case (name, age) => commit("MyFirstModule.Customer", "Name" -> name, "Age" -> Int.box(age)) }
      // sorted along a reverse association, whose aliases are longer than PostgreSQL's identifiers
      val byOrderDate = Map("MyFirstModule.Order_Customer/MyFirstModule.Order/OrderDate" -> "asc").asJava
      // No customer has orders, so the sort does not decide the order and the names are sorted
      // before comparing; Age > 35 keeps Bob (40) and Cid (50).
      assertEquals(Seq("Bob", "Cid"), core.retrieveXPathQuery(ctx, "//MyFirstModule.Customer[Age > 35]", -1, -1, byOrderDate, 0)
        .asScala.map(_.getValue[String](ctx, "Name")).sorted)
      // Posts a JSON body with action and params to the client endpoint, passing any session
      // cookies in the Cookie header.
      def xas(action: String, params: JSONObject, cookie: String = "") = TestRuntime.send(runtime, "/xas/", _.header("Content-Type", "application/json")
        .header("Cookie", cookie).POST(BodyPublishers.ofString(new JSONObject().put("action", action).put("params", params).toString)))
      val login = xas("login", new JSONObject().put("username", "demo").put("password", "secret"))
      assertEquals(200, login.statusCode)
      // The cookie is rebuilt from each Set-Cookie value cut at its first semicolon, which drops
      // the attributes, and joined with "; ".
      val page = new JSONObject(xas("schemeData", new JSONObject().put("xpath", "//MyFirstModule.Customer").put("checkAcl", true)
        .put("options", new JSONObject().put("offset", 1).put("limit", 1).put("attributes", new org.json.JSONArray().put(new org.json.JSONArray().put("Name").put("asc")))),
        login.headers.allValues("Set-Cookie").asScala.map(_.takeWhile(_ != ';')).mkString("; ")).body)
      // The count covers all three customers, while offset 1 and limit 1 over names sorted
      // ascending (Ann, Bob, Cid) return only Bob.
      assertEquals(3, page.getInt("count"))
      assertEquals("Bob", page.getJSONArray("objects").getJSONObject(0).getJSONObject("attributes").getJSONObject("Name").getString("value"))
    } finally runtime.shutdown()
  }

  /** The DDL of app/'s model and a paged query of its customers, rendered for SQL Server and Oracle without a server. */
  @Test def rendersSqlServerAndOracle(): Unit = {
    val runtime = TestRuntime.launch()
    try {
      val component = runtime.getMainComponent
      // Returns the schema DDL and the rendered paged query for one database type, built without
      // opening a connection.
      def render(dbms: String): (Seq[String], String) = {
        val settings = new Properties
        Seq("DatabaseType" -> dbms, "DatabaseName" -> "app").foreach { case (k, v) => settings.setProperty(k, v) }
        // The configuration is read from the properties and the app directory.
        val provider = new ConnectionProvider(new ConnectionSettings(new Configuration(settings, new File("app"))), runtime.getLogManager.getLogNode("Test"))
        val store = new JdbcDataStore(component, provider, new ConnectionBusCache, DataStoreMetadata.forDbmsType(provider.getDataStore.getConfiguration.getDBMSType))
        store.init()
        // The major version is fixed at 16 before any SQL is rendered.
        store.getVersionInfo.setMajorVersion(16)
        try {
          // The commands are copied into a mutable list so that renderDropIndex can append its
          // command at the end.
          val commands = new java.util.ArrayList(new MetaObjectSqlBuilder(store).buildCommands(new SchemaInfo(null, "app")))
          Dialect.create(store).renderDropIndex(commands, new Index("i", new Table("t"), new java.util.ArrayList[IndexColumn]()))
          // Whitespace runs are collapsed to single spaces so the checks below can match fragments
          // regardless of line breaks and indentation.
          val ddl = commands.asScala.map(_.getValue.replaceAll("\\s+", " ")).toSeq
          val meta = store.getVersionInfo
          val customer = component.core.getMetaObject("MyFirstModule.Customer")
          val query = new SelectQuery
          // The customer table is aliased as c, and all column names are looked up from the
          // store's metadata.
          query.setFrom(new FromClause(new FromLocation(meta.getTableName(customer), "c")))
          // a row-security column, a boolean attribute and true() as conditions
          query.setSelectColumns(new SelectColumns(new SelectorLocation("c." + meta.getIdColumn), new SelectorLocation("c." + meta.getColumnName(customer.getMetaPrimitive("Name"))),
            new CaseExpr().addWhen(ValueBoolean.getInstanceTrue, ValueBoolean.getInstanceTrue).setAlias("s")))
          // The active column is compared with a null right side; the expected output shows it
          // rendered as a comparison with 1, and true() as 1 = 1.
          query.setWhere(new WhereClause().addItem(new WhereTerm(WhereTerm.WhereTermOperatorType.EQUAL,
            new SelectorLocation("c." + meta.getColumnName(customer.getMetaPrimitive("Active"))), null))
            .addItem(new WhereTerm(WhereTerm.WhereTermOperatorType.EQUAL, ValueBoolean.getInstanceTrue, null)))
          val order = new OrderByTerms
          order.addTerm(new OrderByTerm(new SelectorLocation("c.name")))
          query.setOrderByTerms(order)
          // A limit of 10 with an offset of 20 renders as OFFSET 20 ROWS FETCH NEXT 10 ROWS ONLY
          // for both databases.
          query.setLimit(10)
          query.setOffset(20)
          (ddl, store.getQueryBuilder.toSql(null, query).toString)
        } finally store.cancelActiveQueries()
      }
      val (sqlServer, sqlServerPage) = render("SQLSERVER")
      // SQL Server quotes identifiers with brackets and names the primary key after the table.
      val table = sqlServer.find(_.startsWith("CREATE TABLE [myfirstmodule$customer]")).get
      Seq("[id] bigint NOT NULL", "[name] nvarchar(200) NULL", "[createddate] datetime2(3) NULL", "[active] bit NULL", "[balance] decimal(17, 6) NULL",
        "[signature] varbinary(max) NULL", "CONSTRAINT [myfirstmodule$customer$pk] PRIMARY KEY ([id])").foreach(part => assertTrue(table.contains(part), part + " in " + table))
      // The customer's Number autonumber gets its own sequence starting at 1.
      assertTrue(sqlServer.contains("CREATE SEQUENCE \"myfirstmodule$customer$number\" START WITH 1"))
      // The drop-index command appended in render is last, written in SQL Server's DROP INDEX ...
      // ON form.
      assertEquals("DROP INDEX [i] ON [t]", sqlServer.last)
      assertEquals("SELECT [c].[id], [c].[name], CASE WHEN 1 = 1 THEN 1 END AS [s] FROM [myfirstmodule$customer] AS [c] WHERE [c].[active] = 1 AND 1 = 1 ORDER BY [c].[name] ASC OFFSET 20 ROWS FETCH NEXT 10 ROWS ONLY", sqlServerPage)
      val (oracle, oraclePage) = render("ORACLE")
      // Oracle quotes with double quotes, and its select gives the table alias without AS.
      val oracleTable = oracle.find(_.startsWith("CREATE TABLE \"myfirstmodule$customer\"")).get
      Seq("\"id\" NUMBER(19) NOT NULL", "\"name\" NVARCHAR2(200) NULL", "\"color\" NVARCHAR2(200) NULL", "\"secret\" NVARCHAR2(200) NULL", "\"createddate\" TIMESTAMP NULL", "\"active\" NUMBER(1) NULL",
        "\"signature\" BLOB NULL").foreach(part => assertTrue(oracleTable.contains(part), part + " in " + oracleTable))
      assertEquals("SELECT \"c\".\"id\", \"c\".\"name\", CASE WHEN 1 = 1 THEN 1 END AS \"s\" FROM \"myfirstmodule$customer\" \"c\" WHERE \"c\".\"active\" = 1 AND 1 = 1 ORDER BY \"c\".\"name\" ASC OFFSET 20 ROWS FETCH NEXT 10 ROWS ONLY", oraclePage)
    } finally runtime.shutdown()
  }
}
