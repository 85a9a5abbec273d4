/*
 * Fans each JSON write out to one or two Jackson generators: one always writes to the given
 * Writer, and when captureOutput is true a second writes the same events into an in-memory
 * StringWriter. Callers issue write calls in the usual Jackson nesting order, then call
 * toJsonString once to close every generator and read the captured text. The alias methods only
 * forward to the Jackson-named ones, so both naming styles give identical output.
 */
package com.dravivo

import org.codehaus.jackson.JsonGenerator
import org.codehaus.jackson.JsonFactory
import java.io.{StringWriter, Writer}

import scala.collection.mutable.ListBuffer

class JsonWriter(writer: Writer, captureOutput: Boolean) {
  private val generators = new ListBuffer[JsonGenerator]()
  private val factory = new JsonFactory()

  generators += factory.createJsonGenerator(writer)

  /**
   * Null when capture is off; toJsonString reads it only behind the captureOutput check.
   */
  private val stringWriter: StringWriter = if (captureOutput) {
    val capture = new StringWriter()

    generators += factory.createJsonGenerator(capture)
    capture
  } else null

  /**
   * Closing flushes each generator, so the captured text is complete only after this call; with
   * capture off it returns null, e.g. new JsonWriter(w, false).toJsonString() yields null.
   */
  def toJsonString(): String = {
    generators.foreach(g => g.close())
    return if (captureOutput) stringWriter.toString() else null
  }

  /**
   * Applied to every generator so the Writer output and the captured copy escape characters alike.
   */
  def setCharacterEscapes(escapes: JsonEscapes) = generators.foreach(g => g.setCharacterEscapes(escapes))
  def writeStartObject() = generators.foreach(g => g.writeStartObject())
  def writeEndObject() = generators.foreach(g => g.writeEndObject())
  def writeStartArray() = generators.foreach(g => g.writeStartArray())
  def writeEndArray() = generators.foreach(g => g.writeEndArray())
  def writeFieldName(s: String) = generators.foreach(g => g.writeFieldName(s))
  def writeString(s: String) = generators.foreach(g => g.writeString(s))
  def writeNumber(i: Int) = generators.foreach(g => g.writeNumber(i))
  def writeNumber(l: Long) = generators.foreach(g => g.writeNumber(l))
  def writeNumber(d: Double) = generators.foreach(g => g.writeNumber(d))
  def writeNumber(f: Float) = generators.foreach(g => g.writeNumber(f))
  def writeNumber(decimal: java.math.BigDecimal) = generators.foreach(g => g.writeNumber(decimal))
  def writeBoolean(b: Boolean) = generators.foreach(g => g.writeBoolean(b))

  // the names ResponseWriter and the feedback writers write with
  def setEscapeTable(escapes: JsonEscapes) = setCharacterEscapes(escapes)
  def writeKey(s: String) = writeFieldName(s)
  def writeInt(i: Int) = writeNumber(i)
  def writeLong(l: Long) = writeNumber(l)
  def writeDouble(d: Double) = writeNumber(d)
  def writeFloat(f: Float) = writeNumber(f)
  def writeBigDecimal(decimal: java.math.BigDecimal) = writeNumber(decimal)
  def key(s: String) = writeFieldName(s)
  def value(s: String) = writeString(s)
  def startObject() = writeStartObject()
  def endObject() = writeEndObject()
  def startArray() = writeStartArray()
  def endArray() = writeEndArray()
}
