/*
 * Pairs a model element with the qualified name it was indexed under.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class IndexedElement(private val element: ModelElement, private val qualifiedName: String) {
  def getElement: ModelElement = element

  def getQualifiedName: String = qualifiedName
}
