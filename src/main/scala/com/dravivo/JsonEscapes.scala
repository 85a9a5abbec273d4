/*
 * Jackson escapes that use the standard JSON ASCII table, enlarged so that two more code points
 * are escaped.
 */
package com.dravivo

import java.util

import org.codehaus.jackson.SerializableString
import org.codehaus.jackson.io.CharacterEscapes

class JsonEscapes extends CharacterEscapes {

  def getEscapeTable: Array[Int] = escapeTable

  /**
   * copyOf pads with zeros, meaning no escape, so past the ASCII range only the two entries set
   * below differ.
   */
  private val escapeTable = java.util.Arrays.copyOf(CharacterEscapes.standardAsciiEscapesForJSON(), 8234)
  // U+2028 and U+2029 get the standard escape
  escapeTable(8232) = -1
  escapeTable(8233) = -1

  override def getEscapeCodesForAscii: Array[Int] = getEscapeTable

  override def getEscapeSequence(i: Int): SerializableString = null

}
