/*
 * Splits a qualified name in two at its last slash, or else its last dot: "a/b.c" gives "a" and
 * "b.c". A name with neither comes back alone.
 */
package com.dravivo.connectionbus.retrieve.query.oql

class LocationSplitter {

  def split(qualifiedName: String): Array[String] = {
    val index = if (qualifiedName.lastIndexOf('/') != -1) qualifiedName.lastIndexOf('/') else qualifiedName.lastIndexOf('.')

    if (index != -1) Array[String](
      qualifiedName substring (0, index),
      qualifiedName substring index + 1
    )
    else
      Array[String](qualifiedName)
  }

}
