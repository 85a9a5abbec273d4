/*
 * Jackson character escapes that keep the standard JSON ASCII escape codes and also mark U+2028
 * and U+2029 for standard escaping.
 */
package com.dravivo

import org.codehaus.jackson.SerializableString
import org.codehaus.jackson.io.CharacterEscapes

class JsonLineSeparatorEscapes() extends CharacterEscapes {
  /**
   * Copying to length 8234 pads the table with zeros so that index 0x2029 (8233) is the last valid
   * slot for the two assignments below.
   */
  private[this] val escapeCodes: Array[Int] = java.util.Arrays.copyOf(CharacterEscapes.standardAsciiEscapesForJSON(), 8234)
  escapeCodes(0x2028) = CharacterEscapes.ESCAPE_STANDARD
  escapeCodes(0x2029) = CharacterEscapes.ESCAPE_STANDARD

  def getEscapeCodes(): Array[Int] = escapeCodes

  override def getEscapeCodesForAscii(): Array[Int] = getEscapeCodes()

  override def getEscapeSequence(i: Int): SerializableString = null
}
