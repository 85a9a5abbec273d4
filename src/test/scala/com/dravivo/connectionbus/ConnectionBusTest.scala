/*
 * Exercises the connection bus against the built-in HSQLDB database through a started runtime,
 * covering schema creation and alteration across restarts, XPath and OQL retrieval, id lists,
 * autonumbers, storing and deleting, savepoints, access rules and the production admin-password
 * check. One runtime, its core and a system context are shared by every test in the class; the
 * class uses the per-class lifecycle, so stop can be a non-static method and the runtime is shut
 * down after all tests. Tests that restart a runtime launch their own against a fresh temporary
 * database path and shut it down in finally blocks. All objects go through make or makeIn, which
 * set values and commit in one step.
 */
package com.dravivo.connectionbus

import java.io.{ByteArrayInputStream, File}
import java.nio.file.Files
import java.util.{Arrays, UUID}

import com.dravivo.{CoreContext, TestRuntime}
import com.dravivo.core.CoreRuntimeException
import com.dravivo.core.component.ICore
import com.dravivo.m2ee.api.AdminException
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier, IDravivoObject}
import org.apache.commons.io.{FileUtils, IOUtils}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{AfterAll, Test, TestInstance}

import scala.collection.JavaConverters._

/** The connection bus on HSQLDB through the started runtime: tables kept in step with the model, XPath and OQL retrieval, id lists and autonumbers, storing, transactions, security and the admin password check. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ConnectionBusTest {
  /**
   * Launched once per class instance, so all tests share one database and filter their queries by
   * names they created themselves.
   */
  private val runtime = TestRuntime.launch()
  private val core = runtime.getMainComponent.core
  private val ctx = core.createSystemContext

  @AfterAll def stop(): Unit = runtime.shutdown()

  /**
   * Shorthand for makeIn on the shared runtime's core.
   */
  private def make(context: IContext, entity: String, values: (String, AnyRef)*): IDravivoObject = makeIn(core)(context, entity, values: _*)

  /**
   * Curried on the core so restart tests can create objects in a second runtime with the same
   * helper; returns whatever commit returns for the new object.
   */
  private def makeIn(core: ICore)(context: IContext, entity: String, values: (String, AnyRef)*): IDravivoObject = {
    val obj = core.instantiate(context, entity)
    // Each pair is a member name and value, so associations are set by passing an identifier or a
    // Java list of identifiers.
    values.foreach { case (member, value) => obj.setValue(context, member, value) }
    core.commit(context, obj)
  }

  private def names(context: IContext, xpath: String, member: String) =
    // Passes -1 for both paging arguments and no sort map, then sorts the values so assertions do
    // not depend on database row order.
    core.retrieveXPathQuery(context, xpath, -1, -1, null).asScala.map(_.getValue[String](context, member)).sorted

  /**
   * Creates a user whose roles come from an escaped query, where the role name is substituted for
   * %s instead of being pasted into the XPath.
   */
  private def user(name: String, role: String): Unit = make(ctx, "System.User", "Name" -> name, "Password" -> "1",
    "System.UserRoles" -> core.retrieveXPathQueryEscaped(ctx, "//System.UserRole[Name='%s']", role).asScala.map(_.getId).asJava)

  /**
   * Each call makes a new temporary directory, so every restart test starts from an empty
   * database.
   */
  private def dataDir = Files.createTempDirectory("dravivo-bus").toFile

  @Test def startCreatesTheTablesAndFindsThemInStepOnTheNextStart(): Unit = {
    val db = new File(dataDir, "db").getPath
    val first = TestRuntime.launch("BuiltInDatabasePath" -> db)
    try makeIn(first.getMainComponent.core)(first.getMainComponent.core.createSystemContext, "MyFirstModule.Tag", "Name" -> "kept")
    finally first.shutdown()
    // Production mode is set on the second start, on the same database the first start created and
    // filled.
    val second = TestRuntime.launch("BuiltInDatabasePath" -> db, "DTAPMode" -> "P")
    try {
      // An empty DDL list means the tables written on the first start already match the model.
      assertEquals(0, second.getDDLCommandList.size)
      val core2 = second.getMainComponent.core
      assertEquals(Seq("kept"), core2.retrieveXPathQuery(core2.createSystemContext, "//MyFirstModule.Tag", -1, -1, null)
        .asScala.map(_.getValue[String](null, "Name")))
    } finally second.shutdown()
  }

  @Test def xpathWithAnAssociationPathAndAPredicate(): Unit = {
    val smith = make(ctx, "MyFirstModule.Customer", "Name" -> "Smith")
    val other = make(ctx, "MyFirstModule.Customer", "Name" -> "Other")
    // Only this order points to the customer named Smith, so it is the single expected result of
    // the path predicate below.
    val mine = make(ctx, "MyFirstModule.Order", "MyFirstModule.Order_Customer" -> smith.getId)
    make(ctx, "MyFirstModule.Order", "MyFirstModule.Order_Customer" -> other.getId)
    val xpath = "//MyFirstModule.Order[MyFirstModule.Order_Customer/MyFirstModule.Customer/Name = 'Smith']"
    assertEquals(Seq(mine.getId), core.retrieveXPathQuery(ctx, xpath, -1, -1, null).asScala.map(_.getId))
    // The parser turns the association path into an IN subquery over an inner join whose alias is
    // the entity name prefixed with x1.
    assertEquals("SELECT MyFirstModule.Order/* FROM MyFirstModule.Order WHERE MyFirstModule.Order.ID IN (SELECT " +
      "x1MyFirstModule.Order.ID FROM MyFirstModule.Order AS x1MyFirstModule.Order INNER JOIN x1MyFirstModule.Order/" +
      "MyFirstModule.Order_Customer/MyFirstModule.Customer WHERE MyFirstModule.Customer/Name = 'Smith')",
      runtime.getMainComponent.connectionBus.getConnectionBusImpl.getQueryParser.parseXPathQuery(core, xpath).toString)
  }

  @Test def oqlWithAParameter(): Unit = {
    Seq(20, 40, 60).foreach(age => make(ctx, "MyFirstModule.Customer", "Name" -> ("Age" + age), "Age" -> Int.box(age)))
    val request = core.createOQLTextGetRequest()
    // With min = 40 the condition is Age > 40 - 10 = 30, so ages 40 and 60 match and the
    // descending order puts Age60 first.
    request.setQuery("SELECT c.Name AS N FROM MyFirstModule.Customer AS c WHERE c.Age > $min - 2 * 5 ORDER BY c.Age DESC")
    val parameters = request.createParameterMap()
    parameters.put("min", Int.box(40))
    request.setParameters(parameters)
    assertEquals(Seq("Age60", "Age40"), core.retrieveOQLDataTable(ctx, request).getRows.asScala.map(_.getValue[String](ctx, "N")))
    // Both forms evaluate to Age > 30 with a unary minus on a parenthesised product, once after
    // and once before the constant 40.
    for (xpath <- Seq("//MyFirstModule.Customer[starts-with(Name, 'Age') and Age > 40 + -(2 * 5)]",
      "//MyFirstModule.Customer[starts-with(Name, 'Age') and Age > -(2 * 5) + 40]"))
      assertEquals(2, core.retrieveXPathQuery(ctx, xpath, -1, -1, null).size, xpath)
    val count = core.createOQLTextGetRequest()
    count.setQuery("SELECT COUNT(*) AS N FROM MyFirstModule.Customer AS c WHERE c.Name LIKE 'Age%'")
    // The count is read as a Number because the exact boxed type is not fixed; three customers
    // were created with names starting with Age.
    assertEquals(3L, core.retrieveOQLDataTable(ctx, count).getRows.get(0).getValue[Number](ctx, "N").longValue)
  }

  @Test def oqlJoinsSignsSubQueriesAndUnionOrder(): Unit = {
    val p1 = make(ctx, "MyFirstModule.Customer", "Name" -> "P1", "Age" -> Int.box(10))
    make(ctx, "MyFirstModule.Customer", "Name" -> "P2", "Age" -> Int.box(20))
    val ordered = make(ctx, "MyFirstModule.Order", "MyFirstModule.Order_Customer" -> p1.getId)
    val alone = make(ctx, "MyFirstModule.Order")
    // Runs OQL with named parameters and returns every row as a sequence of its values in column
    // order.
    def rows(oql: String, parameters: (String, AnyRef)*) = {
      val request = core.createOQLTextGetRequest()
      request.setQuery(oql)
      val map = request.createParameterMap()
      parameters.foreach { case (name, value) => map.put(name, value) }
      request.setParameters(map)
      core.retrieveOQLDataTable(ctx, request).getRows.asScala.map(row => (0 until row.getDataTable.getSchema.getColumnCount).map(row.getValue[AnyRef](ctx, _)))
    }
    // The right join keeps the order that has no customer, so filtering on its id still yields one
    // row.
    assertEquals(1, rows("SELECT o.ID AS I FROM MyFirstModule.Customer c RIGHT JOIN c/MyFirstModule.Order_Customer/MyFirstModule.Order o WHERE o.ID = $o", "o" -> alone).size)
    assertEquals(Seq(Seq("P1")), rows("SELECT c.Name AS N FROM MyFirstModule.Order/MyFirstModule.Order_Customer/MyFirstModule.Customer c WHERE c.Name LIKE 'P%'"))
    // For P1 with Age 10, -c.Age is -10 and 2 * -c.Age is -20.
    assertEquals(Seq(-10, -20), rows("SELECT -c.Age AS A, 2 * -c.Age AS B FROM MyFirstModule.Customer c WHERE c.Name = 'P1'").head.map(_.asInstanceOf[Number].intValue))
    // The subquery selects the association column of the ordered order, which holds P1's id; the
    // parameter l comes back unchanged as a selected value.
    assertEquals(Seq(Seq("x")), rows("SELECT $l AS L FROM MyFirstModule.Customer c WHERE c.ID IN " +
      "(SELECT o.MyFirstModule.Order_Customer FROM MyFirstModule.Order o WHERE o.ID = $o)", "l" -> "x", "o" -> ordered))
    assertEquals(Seq("P2", "P1"), rows("SELECT c.Name AS N FROM MyFirstModule.Customer c WHERE c.Name = 'P1' " +
      "UNION SELECT c.Name AS N FROM MyFirstModule.Customer c WHERE c.Name = 'P2' ORDER BY 1 DESC").map(_.head))
    // Multiplying by -1 makes P2 (Age 20, key -20) sort before P1 (Age 10, key -10).
    assertEquals(Seq("P2", "P1"), rows("SELECT c.Name AS N FROM MyFirstModule.Customer c WHERE c.Name LIKE 'P%' ORDER BY c.Age * -1").map(_.head))
    val range = core.createOQLTextGetRequest()
    range.setQuery("SELECT c.Name AS N FROM MyFirstModule.Customer c WHERE c.Name LIKE 'P%' AND c.Age != $r")
    range.setParameters(range.createParameterMap())
    // A range parameter used with != excludes ages from 5 to 15, so P1 with Age 10 drops out and
    // only P2 remains.
    range.getParameters.putRange("r", Int.box(5), Int.box(15))
    assertEquals(Seq("P2"), core.retrieveOQLDataTable(ctx, range).getRows.asScala.map(_.getValue[String](ctx, "N")))
    // 2 * -Age = -20 holds only for Age 10, which is P1.
    assertEquals(Seq("P1"), names(ctx, "//MyFirstModule.Customer[starts-with(Name, 'P') and 2 * -Age = -20]", "Name"))
  }

  @Test def idListAndAutonumber(): Unit = {
    val a = make(ctx, "MyFirstModule.Tag", "Name" -> "a")
    val b = core.instantiate(ctx, "MyFirstModule.Customer")
    val c = core.instantiate(ctx, "MyFirstModule.Customer")
    // Autonumbers are handed out when an object is instantiated, so two consecutive instantiations
    // get consecutive Numbers even before either is committed.
    assertEquals(b.getValue[java.lang.Long](ctx, "Number") + 1, c.getValue[java.lang.Long](ctx, "Number"))
    core.commit(ctx, b)
    // The ids are passed with b before a even though a was committed first; the result follows the
    // order of the argument list.
    assertEquals(Seq(b.getId, a.getId), core.retrieveIdList(ctx, Arrays.asList(b.getId, a.getId)).asScala.map(_.getId))
  }

  @Test def storeChangeAndDeleteWithAssociationsSpecializationAndBinaries(): Unit = {
    val tags = Seq("t1", "t2").map(n => make(ctx, "MyFirstModule.Tag", "Name" -> n).getId)
    val customer = make(ctx, "MyFirstModule.Customer", "Name" -> "Ann",
      "MyFirstModule.Customer_Tags" -> tags.asJava, "Signature" -> new ByteArrayInputStream("sig".getBytes))
    val order = make(ctx, "MyFirstModule.Order", "MyFirstModule.Order_Customer" -> customer.getId)
    // A fresh system context is used to read the stored state rather than the object held by the
    // caller.
    val stored = core.retrieveId(core.createSystemContext, customer.getId)
    assertEquals(tags.toSet, stored.getValue[java.util.List[IDravivoIdentifier]](ctx, "MyFirstModule.Customer_Tags").asScala.toSet)
    assertEquals("sig", IOUtils.toString(stored.getValue[java.io.InputStream](ctx, "Signature"), "UTF-8"))
    // createdDate was never set, so a non-null value shows the runtime fills it on commit.
    assertNotNull(stored.getValue[java.util.Date](ctx, "createdDate"))
    assertEquals(customer.getId, core.retrieveId(ctx, order.getId).getValue[IDravivoIdentifier](ctx, "MyFirstModule.Order_Customer"))
    stored.setValue(ctx, "Name", "Bea")
    core.commit(ctx, stored)
    assertEquals("Bea", core.retrieveId(core.createSystemContext, customer.getId).getValue[String](ctx, "Name"))

    val document = make(ctx, "MyFirstModule.CustomerDocument")
    core.storeFileDocumentContent(ctx, document, "a.txt", new ByteArrayInputStream("hello".getBytes))
    // Querying the generalization System.FileDocument still returns the object as its
    // specialization, as the next assertion checks.
    val read = core.retrieveXPathQuery(ctx, "//System.FileDocument[id = '" + document.getId.toLong + "']", -1, -1, null).get(0)
    assertEquals("MyFirstModule.CustomerDocument", read.getType)
    assertEquals("hello", IOUtils.toString(core.getFileDocumentContent(ctx, read), "UTF-8"))

    core.delete(ctx, Arrays.asList(order, stored))
    // An empty result for both ids shows the delete removed the order and the customer together.
    assertTrue(core.retrieveIdList(core.createSystemContext, Arrays.asList(order.getId, customer.getId)).isEmpty)
  }

  @Test def aTransactionRollsBackToItsSavepoint(): Unit = {
    val bus = runtime.getMainComponent.connectionBus.getConnectionBusImpl
    val tx = core.createSystemContext
    val id = tx.getTransactionId
    val both = "//MyFirstModule.Note[Text = 'kept' or Text = 'undone']"
    // Objects are created inside the transaction of tx, not the shared context.
    make(tx, "MyFirstModule.Note", "Text" -> "kept")
    val savepoint = UUID.randomUUID()
    bus.addSavepoint(id, savepoint)
    make(tx, "MyFirstModule.Note", "Text" -> "undone")
    // Before the rollback both notes are visible from inside the transaction.
    assertEquals(Seq("kept", "undone"), names(tx, both, "Text"))
    // Rolling back to the savepoint undoes only the note made after it; the transaction is then
    // committed and ended on the context.
    bus.rollbackSavepoint(id, savepoint)
    bus.commitTransaction(id)
    tx.asInstanceOf[CoreContext].endTransaction()
    // Read through the shared context, only the note made before the savepoint survived.
    assertEquals(Seq("kept"), names(ctx, both, "Text"))
  }

  @Test def loginAndAccessRules(): Unit = {
    user("ann", "User")
    val error = assertThrows(classOf[CoreRuntimeException], () => core.login("ann", "wrong", null))
    assertTrue(error.getMessage.contains("wrong password"))
    val ann = core.login("ann", "1", null).createContext()
    make(ann, "MyFirstModule.Note", "Text" -> "ann's")
    make(ctx, "MyFirstModule.Note", "Text" -> "not ann's")
    // Ann sees only her own note, although another note exists in the database.
    assertEquals(Seq("ann's"), names(ann, "//MyFirstModule.Note", "Text"))
    make(ctx, "MyFirstModule.Customer", "Name" -> "Seen", "Secret" -> "hidden")
    val seen = core.retrieveXPathQuery(ann, "//MyFirstModule.Customer[Name = 'Seen']", -1, -1, null).get(0)
      .asInstanceOf[com.dravivo.core.objectmanagement.DravivoObject]
    // Ann may read Name but not Secret, and may not write Age, on a customer she can retrieve.
    assertTrue(seen.hasReadAccess(ann, "Name") && !seen.hasReadAccess(ann, "Secret") && !seen.hasWriteAccess(ann, "Age"))
  }

  /**
   * A production start is refused while a user with the Administrator role has the password 1, and
   * the error names that user in brackets.
   */
  @Test def anAdminWithPassword1StopsAStartInProduction(): Unit = {
    val db = new File(dataDir, "db").getPath
    val first = TestRuntime.launch("BuiltInDatabasePath" -> db)
    try {
      val core1 = first.getMainComponent.core
      val sudo = core1.createSystemContext
      val admin = core1.instantiate(sudo, "System.User")
      admin.setValue(sudo, "Name", "boss")
      admin.setValue(sudo, "Password", "1")
      admin.setValue(sudo, "System.UserRoles", core1.retrieveXPathQueryEscaped(sudo, "//System.UserRole[Name='%s']",
        "Administrator").asScala.map(_.getId).asJava)
      core1.commit(sudo, admin)
    } finally first.shutdown()
    val error = assertThrows(classOf[AdminException], () => TestRuntime.launch("BuiltInDatabasePath" -> db, "DTAPMode" -> "P"))
    assertTrue(error.getMessage.contains("[boss]"), error.getMessage)
  }

  @Test def aModelChangeAltersTheTable(): Unit = {
    val data = dataDir
    val model = new File(data, "model")
    // The model is copied so that it can be edited without touching the app directory.
    FileUtils.copyDirectory(new File("app/model"), model)
    val db = new File(data, "db").getPath
    val first = TestRuntime.launch("BuiltInDatabasePath" -> db, "ModelPath" -> model.getPath)
    val tag = try makeIn(first.getMainComponent.core)(first.getMainComponent.core.createSystemContext, "MyFirstModule.Tag", "Name" -> "old").getId.toLong
    finally first.shutdown()
    val json = new File(model, "MyFirstModule.json")
    // A Rank integer attribute is added after text ending in a Length of 50; the DDL asserted
    // below shows only the Tag table gains the column.
    FileUtils.writeStringToFile(json, FileUtils.readFileToString(json, "UTF-8").replace("\"Length\": 50}}",
      "\"Length\": 50}}, {\"Name\": \"Rank\", \"Type\": {\"$Type\": \"DomainModels$IntegerAttributeType\"}}"), "UTF-8")
    val second = TestRuntime.launch("BuiltInDatabasePath" -> db, "ModelPath" -> model.getPath, "DTAPMode" -> "P")
    try {
      val ddl = second.getDDLCommandList.asScala
      // The first command adds the nullable column; the following ones record the new attribute
      // and update the version log.
      assertEquals("ALTER TABLE \"myfirstmodule$tag\"\n    ADD \"rank\" INTEGER NULL", ddl.head)
      // Only the first three words of each remaining command are compared.
      assertEquals(Seq("INSERT INTO \"dv$attributes\"", "UPDATE \"dv$versionlog\" SET"), ddl.tail.map(_.split(" ").take(3).mkString(" ")))
      // In production the DDL waits until it is executed explicitly.
      second.executeDDLCommands()
      val core2 = second.getMainComponent.core
      val sudo = core2.createSystemContext
      val read = core2.retrieveId(sudo, core2.createDravivoIdentifier(tag))
      read.setValue(sudo, "Rank", Int.box(3))
      core2.commit(sudo, read)
      // The row stored before the change keeps its Name and can now be found by the new attribute.
      assertEquals("old", core2.retrieveXPathQuery(sudo, "//MyFirstModule.Tag[Rank = 3]", -1, -1, null).get(0).getValue[String](sudo, "Name"))
    } finally second.shutdown()
  }
}
