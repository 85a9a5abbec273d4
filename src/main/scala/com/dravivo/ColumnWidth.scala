/*
 * Model element type for grid column widths that adds no members.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class ColumnWidth(element: ModelElement) extends ModelElement(element) {}
