package com.dravivo

import java.io.InputStream

/** The contents of a binary attribute to store, with their length in bytes. */
class BinaryStream(stream: InputStream, streamLength: Long) extends InputStream {
  def length(): Long = streamLength

  override def read(): Int = stream.read()

  override def read(buffer: Array[Byte], offset: Int, count: Int): Int = stream.read(buffer, offset, count)

  override def available(): Int = stream.available()

  override def close(): Unit = stream.close()
}
