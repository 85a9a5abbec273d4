/*
 * An abstract NamedWidget that offers only the element-only constructor and adds no members.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

abstract class NamedWidgetBase(element: ModelElement) extends NamedWidget(element) {
}
