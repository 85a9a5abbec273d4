/*
 * Tests document export end to end. It creates a tag and a customer in a fresh built-in database,
 * runs a microflow that fills one file document per export type, then reads each file back and
 * checks its name and contents. pdfText and zipEntry pull readable text out of PDF and zipped
 * formats, so one substring check serves all six types.
 */
package com.dravivo.documentexporter

import java.io.{ByteArrayInputStream, File}
import java.nio.charset.StandardCharsets.{ISO_8859_1, UTF_8}
import java.nio.file.Files
import java.util.zip.{Inflater, ZipInputStream}
import java.{util => ju}

import com.dravivo.TestRuntime
import com.dravivo.systemwideinterfaces.core.IDravivoObject
import org.junit.jupiter.api.Assertions.{assertEquals, assertTrue}
import org.junit.jupiter.api.Test

/** The app/ microflow PrintCustomerInEachType exports the template CustomerReport in each type, holding app/'s data. */
class DocumentGeneratorTest {
  @Test def exportsTheTemplateInEachType(): Unit = {
    // A new temporary directory per run starts the database without rows from earlier runs.
    val runtime = TestRuntime.launch("BuiltInDatabasePath" -> Files.createTempDirectory("documents-db").toString)
    try {
      val core = runtime.getMainComponent.core
      val context = runtime.getMainComponent.createSystemContext
      // Creates the object, sets each name/value pair, commits it and returns what commit returns.
      def create(entity: String, values: (String, AnyRef)*): IDravivoObject = {
        val o = core.create(context, entity)
        values.foreach { case (name, value) => o.setValue(context, name, value) }
        core.commit(context, o)
      }
      val tag = create("MyFirstModule.Tag", "Name" -> "vip")
      // Balance is boxed because setValue takes AnyRef. The association is set from a list of the
      // tag's ids.
      val alice = create("MyFirstModule.Customer", "Name" -> "Alice", "Balance" -> Double.box(1234.5),
        "MyFirstModule.Customer_Tags" -> ju.Arrays.asList(tag.getId))
      val types = Seq("HTML", "PDF", "RTF", "DOCX", "ODT", "DOC").map(DocumentGenerator.DocType.valueOf) // its parameters' order
      // One CustomerDocument per type, paired with types by position below, so the n-th file must
      // hold the n-th type's output.
      val files = types.map(_ => create("MyFirstModule.CustomerDocument", "Name" -> "report"))
      // The customer comes first, then the files in type order, as the microflow's arguments.
      core.execute[AnyRef](context, "MyFirstModule.PrintCustomerInEachType", (alice +: files): _*)
      for ((docType, file) <- types.zip(files)) {
        // Re-reads each file by id to see the committed name: the microflow names it "report."
        // plus the lower-case type, for example report.docx.
        assertEquals("report." + docType.toString.toLowerCase, core.retrieveId(context, file.getId).getValue[String](context, "Name"))
        val bytes = core.getFileDocumentContent(context, file).readAllBytes()
        // PDF text sits in compressed streams and DOCX/ODT text inside zip entries; HTML, RTF and
        // DOC are searched as UTF-8 text directly.
        val text = docType match {
          case DocumentGenerator.DocType.PDF => pdfText(bytes)
          case DocumentGenerator.DocType.DOCX => zipEntry(bytes, "word/document.xml")
          case DocumentGenerator.DocType.ODT => zipEntry(bytes, "content.xml")
          case _ => new String(bytes, UTF_8)
        }
        // "1,234.50" is Balance 1234.5 written with digit grouping and two decimals.
        for (expected <- Seq("Customer report", "Alice", "1,234.50", "vip"))
          assertTrue(text.contains(expected), docType + " holds " + expected)
      }
    } finally runtime.shutdown()
  }

  /** The text of the PDF's (Flate) streams; with pdftoppm on the path, the PDF also renders to PNG. */
  private def pdfText(bytes: Array[Byte]): String = {
    assertTrue(new String(bytes, 0, 5, ISO_8859_1) == "%PDF-")
    // Rendering is checked only where pdftoppm is installed; otherwise only the stream text is
    // checked.
    if (new File("/usr/bin/pdftoppm").canExecute) {
      val dir = Files.createTempDirectory("pdf").toFile
      Files.write(new File(dir, "r.pdf").toPath, bytes)
      // Renders at 20 dpi into files prefixed r in the temporary directory and requires exit code
      // 0.
      assertEquals(0, new ProcessBuilder("pdftoppm", "-png", "-r", "20", "r.pdf", "r").directory(dir).start().waitFor())
      assertTrue(dir.list().exists(_.endsWith(".png")))
    }
    "stream\r?\n".r.findAllMatchIn(new String(bytes, ISO_8859_1)).map { m =>
      val inflater = new Inflater()
      inflater.setInput(bytes, m.end, bytes.length - m.end)
      // A 1 MiB buffer caps each stream's inflated text; anything longer is cut off.
      val out = new Array[Byte](1 << 20)
      new String(out, 0, try inflater.inflate(out) catch { case _: java.util.zip.DataFormatException => 0 }, ISO_8859_1)
    }.mkString
  }

  private def zipEntry(bytes: Array[Byte], name: String): String = {
    val zip = new ZipInputStream(new ByteArrayInputStream(bytes))
    // Walks entries until getNextEntry returns null and stops at the named one. The stream is then
    // positioned on that entry's data, so readAllBytes reads only that entry; a missing entry
    // gives "".
    Iterator.continually(zip.getNextEntry).takeWhile(_ != null).find(_.getName == name)
      .map(_ => new String(zip.readAllBytes(), UTF_8)).getOrElse("")
  }
}
