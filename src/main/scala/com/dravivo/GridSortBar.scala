/*
 * Places ModelGridSortBarBase in this package as a concrete class, adding nothing.
 */
package com.dravivo

import com.dravivo.model.forms.ModelGridSortBarBase
import com.dravivo.modelstorage.ModelElement

class GridSortBar(element: ModelElement) extends ModelGridSortBarBase(element)
