package com.dravivo

import java.util.List

object ModelListBridge {
  /**
   * The java.util.List import makes List here the Java type; the call goes straight to ScalaListUtil.
   */
  def convertList(widget: NamedWidget) : List[NamedWidget] =
    ScalaListUtil.MODULE$.childNodes(widget)
}
