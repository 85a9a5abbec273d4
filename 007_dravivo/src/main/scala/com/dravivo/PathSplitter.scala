package com.dravivo

class PathSplitter extends QualifiedNameSplitter {

  /**
   * Splits at every slash: "a/b/c" gives three parts.
   */
  override def splitQualifiedName(qualifiedName: String): Array[String] = qualifiedName split "/"

}
