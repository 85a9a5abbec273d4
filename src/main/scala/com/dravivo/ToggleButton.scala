/*
 * Concrete action button adding no properties beyond ActionButtonBase.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class ToggleButton(element: ModelElement) extends ActionButtonBase(element) {

}
