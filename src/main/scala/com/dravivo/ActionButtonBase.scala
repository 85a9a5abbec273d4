/*
 * Abstract button layer that adds nothing to ButtonBase; the concrete action buttons extend it.
 */
package com.dravivo

import _root_.com.dravivo.modelstorage.ModelElement

abstract class ActionButtonBase(element: ModelElement) extends ButtonBase(element) {

}
