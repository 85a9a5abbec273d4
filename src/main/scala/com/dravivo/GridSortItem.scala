/*
 * Concrete ModelGridSortItemBase subtype in this package, adding no members.
 */
package com.dravivo

import com.dravivo.model.forms.ModelGridSortItemBase
import com.dravivo.modelstorage.ModelElement

class GridSortItem(element: ModelElement) extends ModelGridSortItemBase(element)
