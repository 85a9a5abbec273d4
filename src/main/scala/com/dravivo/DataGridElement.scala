/*
 * Describes a data grid as a list of columns plus a list of integer weights, both starting empty;
 * nothing here checks that the two lists have the same length. Read-only views, boxed weights and
 * a striping test are all derived from those two lists.
 */
package com.dravivo

import java.{util => ju}
import java.util.UUID

import com.dravivo.modelstorage.{ ModelElement, ModelProperty }

class DataGridElement(uuid: UUID,element: ModelElement) extends AbstractDataGrid(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "Columns", elementType = classOf[DocumentTemplateDataGridColumn])
  private var columns: ju.List[DocumentTemplateDataGridColumn] = new ju.ArrayList[DocumentTemplateDataGridColumn]()

  @ModelProperty(name = "Weights", elementType = classOf[Int])
  private var weights: ju.List[Int] = new ju.ArrayList[Int]()

  def getColumns: ju.List[DocumentTemplateDataGridColumn] = columns

  def setColumns(columns: ju.List[DocumentTemplateDataGridColumn]): Unit = {
    this.columns = columns
  }

  def getWeights: ju.List[Int] = weights

  def setWeights(weights: ju.List[Int]): Unit = {
    this.weights = weights
  }

  def getUnmodifiableColumns: ju.List[DocumentTemplateDataGridColumn] = ju.Collections.unmodifiableList(getColumns)

  def getUnmodifiableWeights: ju.List[Int] = ju.Collections.unmodifiableList(getWeights)

  /**
   * Only the first column is checked: the grid counts as striped when that column has an even-rows
   * cell. With no columns, get(0) throws IndexOutOfBoundsException.
   */
  def hasEvenRowsCellInFirstColumn: Boolean = getUnmodifiableColumns.get(0).getEvenRowsCellValue != null

  // Copies the weights into a new list of java.lang.Integer values
  def getBoxedWeights: ju.List[Integer] = {
    import scala.collection.JavaConverters._
    return getUnmodifiableWeights.asScala.map(new Integer(_)).asJava
  }

  /**
   * Widths are the weights themselves with no scaling: weights 1, 2, 1 give widths 1, 2, 1.
   */
  def getColumnWidths: ju.List[Integer] = getBoxedWeights
  def isStriped: Boolean = hasEvenRowsCellInFirstColumn
}
