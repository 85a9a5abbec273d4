/*
 * Concrete SearchComponent subtype built from a ModelElement, adding no members.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class ElementWrapper(element: ModelElement) extends SearchComponent(element)
