/*
 * One sort key: an attribute path and a sort direction. ModelSortingsList collects these in its
 * Sortings list.
 */
package com.dravivo.model.microflows

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelRetrieveSorting(container: ModelElement) extends ModelElement(container) {

    @ModelProperty(name="AttributePath")
    protected var attributePath: String = _

    @ModelProperty(name="SortOrder")
    protected var sortOrder: ModelSortOrderEnum = _

    def getAttributePath: String = attributePath

    def getSortOrder: ModelSortOrderEnum = sortOrder
}
