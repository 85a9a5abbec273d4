/*
 * Abstract parent of menu source kinds such as DeviceMenuSource and MenuReference.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

abstract class MenuSourceType(element: ModelElement) extends ModelElement(element)
