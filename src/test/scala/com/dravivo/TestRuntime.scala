/*
 * Boots a runtime for tests from app/settings. Both ports are set to 0, the database and upload
 * folders are placed under a new temp directory, and the caller's overrides are applied last, so
 * they win. send aims requests at the connector's actual port and reads the body as text.
 */
package com.dravivo

import java.io.{File, FileInputStream}
import java.net.URI
import java.net.http.{HttpClient, HttpRequest, HttpResponse}
import java.util.Properties

import com.dravivo.core.conf.Configuration
import com.dravivo.core.impl.MxRuntimeImpl

/** Starts the runtime the way main does, on app/ with its settings, serving on a free port. */
object TestRuntime {
  def launch(overrides: (String, String)*): MxRuntimeImpl = {
    val settings = new Properties()
    val in = new FileInputStream("app/settings")
    try settings.load(in) finally in.close()
    val data = java.nio.file.Files.createTempDirectory("dravivo-test").toFile
    (Seq("RuntimePort" -> "0", "AdminPort" -> "0", "BuiltInDatabasePath" -> new File(data, "database").getPath,
      "UploadedFilesPath" -> new File(data, "files").getPath) ++ overrides).foreach { case (key, value) => settings.setProperty(key, value) }
    MxRuntimeImpl.launch(new Configuration(settings, new File("app")))
  }

  /**
   * build defaults to identity, which sends a plain GET.
   */
  def send(runtime: MxRuntimeImpl, path: String, build: HttpRequest.Builder => HttpRequest.Builder = identity): HttpResponse[String] =
    HttpClient.newHttpClient().send(build(HttpRequest.newBuilder(URI.create("http://localhost:" +
      runtime.getConnector.getPort + path))).build(), HttpResponse.BodyHandlers.ofString())
}
