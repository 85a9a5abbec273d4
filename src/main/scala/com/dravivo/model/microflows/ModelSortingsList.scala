/*
 * Holds a list of sort keys as ModelRetrieveSorting elements.
 */
package com.dravivo.model.microflows

import java.util.Collections

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.{ArrayList, List}

class ModelSortingsList(container: ModelElement) extends ModelElement(container) {

    @ModelProperty(name="Sortings", elementType=classOf[ModelRetrieveSorting])
    protected var sortings: List[ModelRetrieveSorting] = new ArrayList[ModelRetrieveSorting]()

    /**
     * Read-only view; the list starts empty, so no sortings gives an empty list, and changing the
     * view throws an exception.
     */
    def getSortings: List[ModelRetrieveSorting] = Collections.unmodifiableList(sortings);
}
