/*
 * A schema holder for a grid cell that reports its selection mode and its size. Both are read from
 * the cell once, at construction.
 */
package com.dravivo

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema

class MultiNode(core: ICore, schema: IRetrievalSchema, name: String, extended: Boolean, cell: GridCell)
  extends SchemaHolder(core, schema, name, extended) with SizedNode {

  private val multi: Boolean =
    (cell.readSelectionMode == SelectionMode.MULTI) || (cell.readSelectionMode == SelectionMode.SIMPLEMULTI)

  /**
   * Size is rows times columns; for example, a 3 by 4 cell gives 12. getCount widens this to Long.
   */
  private val size: Int = cell.getRowCount * cell.getColumnCount

  /**
   * Both isMultiSelect and isMultiple return the selection flag.
   */
  def isMultiSelect = multi
  def getSize: Int = size
  def getCount: Long = getSize
  def isMultiple = isMultiSelect

}
