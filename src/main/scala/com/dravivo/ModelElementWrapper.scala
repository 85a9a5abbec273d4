/*
 * Input widget base subclass that declares no members of its own.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class ModelElementWrapper(element: ModelElement) extends InputWidgetBase(element) {

}
