/*
 * Keeps the content as a byte array and hands out a new stream over it on every read, so no two
 * readers share a position. convert drains any stream it is given, and the text form is always
 * empty.
 */
package com.dravivo.core.objectmanagement.member

import java.io.{ByteArrayInputStream, InputStream}

import com.dravivo.core.objectmanagement.DravivoObject
import com.dravivo.systemwideinterfaces.core.IContext

/** A binary attribute: its content as bytes; getValue gives a stream over them. */
class DravivoBinary(owner: DravivoObject, name: String) extends DravivoObjectMember[InputStream](owner, name) {
  private var bytes: Array[Byte] = Array.emptyByteArray

  override protected def defaultValue: InputStream = null

  override protected def convert(context: IContext, raw: AnyRef): InputStream = {
    bytes = raw match {
      case null => Array.emptyByteArray
      case b: Array[Byte] => b
      // Reads the whole stream into memory and closes it even when reading fails.
      case in: InputStream => try in.readAllBytes() finally in.close()
      case other => throw new IllegalArgumentException("'" + name + "' holds binary content, not '" + other + "'.")
    }
    new ByteArrayInputStream(bytes)
  }

  override def getValue(context: IContext): InputStream = new ByteArrayInputStream(bytes)

  /**
   * 0 until content is set.
   */
  def getLength: Long = bytes.length

  override def parseValueToString(context: IContext): String = ""
}
