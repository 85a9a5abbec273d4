/*
 * Concrete widget that adds no properties or behaviour beyond Widget.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class EmptyWidget(element: ModelElement) extends Widget(element) {

}
