/*
 * Returns a widget's children as a Java list by delegating to WidgetChildProvider.children.
 */
package com.dravivo

import java.util

object WidgetChildren {

  def getWidgetChildren(t: Widget): util.List[Widget] = WidgetChildProvider.children(t)
}
