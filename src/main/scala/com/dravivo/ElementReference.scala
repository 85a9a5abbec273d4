/*
 * Pairs a model element with a name, exposed through read-only getters.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class ElementReference(element: ModelElement,
                       name: String) {

  def getElement: ModelElement = element

  def getName: String = name
}
