/*
 * SplitContainer subtype built from a ModelElement; it declares no members.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class SortableGridItem(element: ModelElement) extends SplitContainer(element)
