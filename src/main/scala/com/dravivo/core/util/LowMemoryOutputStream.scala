package com.dravivo.core.util

import java.io._

/**
 * An output stream that keeps what is written in memory up to a limit and beyond it in a temporary
 * file, so that large exports do not fill the memory. getInputStream reads it all back after close.
 */
class LowMemoryOutputStream(tempPath: String) extends OutputStream {
  def this() = this(System.getProperty("java.io.tmpdir"))

  private val memoryLimit = 1024 * 1024
  private var memory = new ByteArrayOutputStream()
  private var file: File = _
  private var fileStream: OutputStream = _

  private def target(extra: Int): OutputStream = {
    if (file == null && memory.size + extra > memoryLimit) {
      val dir = new File(tempPath)
      dir.mkdirs()
      file = File.createTempFile("export", ".tmp", dir)
      file.deleteOnExit()
      fileStream = new BufferedOutputStream(new FileOutputStream(file))
      memory.writeTo(fileStream)
      memory = null
    }
    if (file != null) fileStream else memory
  }

  override def write(b: Int): Unit = target(1).write(b)

  override def write(b: Array[Byte], off: Int, len: Int): Unit = target(len).write(b, off, len)

  override def close(): Unit = if (fileStream != null) fileStream.close()

  /** What was written; the temporary file, if any, is removed when the stream is closed. */
  def getInputStream(): InputStream =
    if (file == null) new ByteArrayInputStream(memory.toByteArray)
    else new FileInputStream(file) {
      override def close(): Unit = { super.close(); file.delete() }
    }
}
