package com.dravivo.util.names

object NameUtil {

  /** The name cut to at most maxLength characters. */
  def shortenName(name: String, maxLength: Int): String =
    if (name.length <= maxLength) name else name.substring(0, maxLength)
}
