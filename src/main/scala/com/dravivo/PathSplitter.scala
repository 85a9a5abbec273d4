/*
 * Splits a qualified name at every slash, unlike the base LocationSplitter, which splits only
 * once.
 */
package com.dravivo

import com.dravivo.connectionbus.retrieve.query.oql.LocationSplitter

class PathSplitter extends LocationSplitter {

  override def split(qualifiedName: String): Array[String] = qualifiedName split "/"

}
