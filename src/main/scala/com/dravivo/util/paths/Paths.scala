package com.dravivo.util.paths

/** Helpers on attribute paths in their text form. */
object Paths {
  /** The attribute's name: the last part of the path. */
  def getAttributeName(attributePath: String): String = attributePath.substring(attributePath.lastIndexOf('/') + 1)
}
