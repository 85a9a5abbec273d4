/*
 * JSON writer that sends every call to one or two Jackson generators: the first writes to the
 * caller's writer, and when prettyPrint is set a second writes the same tokens into an in-memory
 * buffer. Callers issue write calls in JSON order, then call finish once, which closes the
 * generators and returns the buffered text, or null without prettyPrint.
 */
package com.dravivo

import java.io.{ StringWriter, Writer }

import org.codehaus.jackson.JsonFactory
import org.codehaus.jackson.JsonGenerator
import scala.collection.mutable.ListBuffer

private[dravivo] class TeeJsonWriter(writer: Writer, prettyPrint: Boolean) {
  private[this] val generators: ListBuffer[JsonGenerator] = new ListBuffer[JsonGenerator]()
  private[this] val factory: JsonFactory = new JsonFactory()
  /**
   * This initializer also fills generators, so generators and factory must stay declared above it
   * or they would still be null here; buffer stays null without prettyPrint.
   */
  private[this] val buffer: StringWriter = {
    var writer2: StringWriter = null
    generators += (factory.createJsonGenerator(writer))
    if (prettyPrint) {
      writer2 = new StringWriter()
      generators += (factory.createJsonGenerator(writer2))
    }
    writer2
  }

  private[this] def getGenerators(): ListBuffer[JsonGenerator] = generators

  private[this] def getFactory(): JsonFactory = factory

  private[this] def getBuffer(): StringWriter = buffer

  def finish(): String = {
    generators.foreach { _.close() }
    if (prettyPrint) getBuffer().toString else null
  }

  /**
   * Applied to each generator so both outputs escape characters the same way.
   */
  def setEscapes(escapes: JsonLineSeparatorEscapes): Unit = {
    generators.foreach { _.setCharacterEscapes(escapes) }
  }

  def writeStartObject() = generators.foreach { _.writeStartObject() }

  def writeEndObject() = generators.foreach { _.writeEndObject() }

  def writeStartArray() = generators.foreach { _.writeStartArray() }

  def writeEndArray() = generators.foreach { _.writeEndArray() }

  def writeFieldName(name: String) = generators.foreach(_.writeFieldName(name))

  def writeString(value: String) = generators.foreach(_.writeString(value))

  def writeInt(value: Int) = generators.foreach(_.writeNumber(value))

  def writeLong(value: Long) = generators.foreach(_.writeNumber(value))

  def writeDouble(value: Double) = generators.foreach(_.writeNumber(value))

  def writeFloat(value: Float) = generators.foreach(_.writeNumber(value))

  def writeDecimal(value: java.math.BigDecimal) = generators.foreach(_.writeNumber(value))

  def writeBoolean(value: Boolean) = generators.foreach(_.writeBoolean(value))
}
