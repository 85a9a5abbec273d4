package com.dravivo

import com.dravivo.modelstorage.ModelElement

/**
 * Element type of the NewButtons lists and target type of the button pointers.
 */
abstract class ButtonElement(element: ModelElement) extends ModelElement(element) {

}
