/*
 * Tests a runtime started through TestRuntime. The first test checks the loaded model: entities,
 * attribute types, associations, generalization, indexes, a page schema and system texts. It then
 * registers a request handler under "echo/" and sends HTTP requests through it. The second test
 * checks that shutdown stops the runtime and frees its port. Each test owns its runtime, and the
 * first shuts it down in a finally block so a failed assertion still releases the port.
 */
package com.dravivo.core.impl

import java.lang.reflect.Proxy
import java.net.{ConnectException, Socket}
import java.net.http.HttpRequest.BodyPublishers

import com.dravivo.{TestRuntime, WebUiModule}
import com.dravivo.core.component.LocalComponent
import com.dravivo.externalinterface.connector.RequestHandler
import com.dravivo.m2ee.api.{IMxRuntime, IMxRuntimeRequest, IMxRuntimeResponse}
import com.dravivo.model.domainmodels._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.collection.JavaConverters._
import scala.io.Source

class MxRuntimeImplTest {
  /**
   * Finds the module by name and returns its first ModelDomainModel document. If the module is
   * missing, get throws and the test fails.
   */
  private def domainModel(runtime: MxRuntimeImpl, module: String) = runtime.getModelProjectStore.getProject.getModules
    .asScala.find(_.getName == module).get.getDocuments(classOf[ModelDomainModel]).get(0)

  @Test def startsOnAppWithItsModelAndRoutesRequests(): Unit = {
    val runtime = TestRuntime.launch()
    try {
      assertEquals(IMxRuntime.RuntimeState.RUNNING, runtime.getStatus)
      val app = domainModel(runtime, "MyFirstModule")
      // Entities are keyed by name so the assertSame checks below can compare resolved pointers
      // with the entity objects held by the domain model.
      val entities = app.getEntities.asScala.map(e => e.getName -> e).toMap
      val customer = entities("Customer")
      // Counts distinct attribute type classes, so Customer must use eleven different kinds of
      // attribute type; two attributes of the same kind count once.
      assertEquals(11, customer.getAttributes.asScala.map(_.getType.getClass).distinct.size)
      // An enumeration attribute type names its enumeration by qualified name, as a string.
      assertEquals("MyFirstModule.Color", customer.getAttributes.asScala.map(_.getType)
        .collectFirst { case t: ModelEnumerationAttributeType => t.getEnumeration }.get)
      val orderCustomer = app.getAssociations.asScala.find(_.getQualifiedName == "MyFirstModule.Order_Customer").get
      // assertSame, not assertEquals: the association's pointers must resolve to the very entity
      // instances in the domain model, with Order as parent and Customer as child.
      assertSame(entities("Order"), orderCustomer.getParentPointer)
      assertSame(customer, orderCustomer.getChildPointer)
      assertEquals("System.Image", entities("CustomerPhoto").getMaybeGeneralization.getGeneralization)
      // The page's first top-level widget id is the key for its schema holder, whose schema must
      // name the Active and Color primitives.
      val customerView = WebUiModule.instance().findPage("MyFirstModule.CustomerEdit").getToplevelWidgets.get(0).getId
      assertTrue(WebUiModule.instance().getSchemaHolder(customerView).getSchema.getMetaPrimitiveNames.containsAll(Seq("Active", "Color").asJava))
      val system = domainModel(runtime, "System")
      val user = system.getEntities.asScala.find(_.getName == "User").get
      // The index's first attribute pointer must resolve to the same object as User's first
      // attribute.
      assertSame(user.getAttributes.get(0), user.getIndexes.get(0).getAttributePointers.get(0))
      assertSame(user, system.getAssociations.asScala.find(_.getQualifiedName == "System.Session_User").get.getChildPointer)
      val key = runtime.getModelProjectStore.getSystemTextKeyMapping.get("dravivo.platform.invalid_image_format")
      // The key is looked up by its system text name. getText fills in the parameter sequence: the
      // null first argument leaves no trace, and "a.txt" appears in the text.
      assertEquals("The file 'a.txt' is not an image in a supported format.", runtime.getI18NModule.getText("en_US", key, Seq(null, "a.txt")))

      // A dynamic proxy implements LocalComponent: calls to runtime return the launched runtime,
      // and every other call returns null.
      val component = Proxy.newProxyInstance(getClass.getClassLoader, Array(classOf[LocalComponent]),
        (_, method, _) => if (method.getName == "runtime") runtime else null).asInstanceOf[LocalComponent]
      // The handler receives the path after the "echo/" prefix, so "/echo/rest" arrives as "rest".
      runtime.addRequestHandler("echo/", new RequestHandler(component) {
        override def processRequest(request: IMxRuntimeRequest, response: IMxRuntimeResponse, path: String): Unit = {
          // An exception thrown from the handler must become a 500 response, which is checked
          // below.
          if (path == "fail") throw new IllegalStateException("fails on purpose")
          response.addCookie("c", "1", "/", "", 60, true)
          // Echoes the path, parameter p and the upload flag, joined by '|'. Only when a file item
          // has a name are its name and content appended, so a GET gives three fields and the
          // multipart POST gives five.
          response.getWriter.write(path + "|" + request.getParameter("p") + "|" + request.isFileUpload +
            Option(request.getFileItemName).map(n => "|" + n + "|" + Source.fromInputStream(request.getFileItemStream).mkString).getOrElse(""))
        }
      })
      // %20 in the query decodes to a space, so p reads "a b"; without an upload there is no file
      // item and only three fields come back.
      val get = TestRuntime.send(runtime, "/echo/rest?p=a%20b")
      assertEquals("rest|a b|false", get.body)
      // Path "/", max age 60 and the final true become Path, Max-Age and HttpOnly; the empty
      // domain adds no Domain attribute.
      assertEquals("c=1; Path=/; Max-Age=60; HttpOnly", get.headers.firstValue("Set-Cookie").get)
      // Multipart body with boundary B: a form field p with value v, read through getParameter,
      // and a file part n.txt whose content is hello.
      val multipart = "--B\r\nContent-Disposition: form-data; name=\"p\"\r\n\r\nv\r\n--B\r\nContent-Disposition: form-data; " +
        "name=\"file\"; filename=\"n.txt\"\r\nContent-Type: text/plain\r\n\r\nhello\r\n--B--\r\n"
      assertEquals("up|v|true|n.txt|hello", TestRuntime.send(runtime, "/echo/up",
        _.header("Content-Type", "multipart/form-data; boundary=B").POST(BodyPublishers.ofString(multipart))).body)
      assertEquals(500, TestRuntime.send(runtime, "/echo/fail").statusCode)
      // A path with no registered handler gives 404.
      assertEquals(404, TestRuntime.send(runtime, "/unknown").statusCode)
    } finally runtime.shutdown()
  }

  @Test def shutdownClosesThePort(): Unit = {
    val runtime = TestRuntime.launch()
    val port = runtime.getConnector.getPort
    // Connecting once before shutdown proves the port was open, so the ConnectException afterwards
    // shows that shutdown closed the listener.
    new Socket("localhost", port).close()
    runtime.shutdown()
    assertEquals(IMxRuntime.RuntimeState.STOPPED, runtime.getStatus)
    assertThrows(classOf[ConnectException], () => new Socket("localhost", port).close())
  }
}
