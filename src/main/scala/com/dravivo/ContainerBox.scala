/*
 * Concrete widget that extends InputWidgetBase without adding any members of its own.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class ContainerBox(element: ModelElement) extends InputWidgetBase(element) {

}
