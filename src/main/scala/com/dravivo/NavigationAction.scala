/*
 * Concrete widget type that inherits from TabbableWidget and adds no members.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class NavigationAction(element: ModelElement) extends TabbableWidget(element) {

}
