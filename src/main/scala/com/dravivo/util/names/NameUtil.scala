package com.dravivo.util.names

/** Helpers on names. */
object NameUtil {
  /**
   * The name itself when it is short enough, else its first characters followed by a hash of the
   * whole name, so that different long names stay different.
   */
  def shortenName(name: String, maxLength: Int): String =
    if (name.length <= maxLength) name
    else {
      val hash = Integer.toHexString(name.hashCode)
      name.substring(0, maxLength - hash.length - 1) + "_" + hash
    }
}
