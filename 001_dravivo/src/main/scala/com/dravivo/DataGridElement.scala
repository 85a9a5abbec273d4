package com.dravivo

import java.util
import java.util.UUID

import com.dravivo.modelstorage.{ ModelElement, ModelProperty }

class ColumnLayout(uuid: UUID,element: ModelElement) extends AbstractDataGrid(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "Columns", elementType = classOf[DataColumn])
  private var columns: util.List[DataColumn] = new util.ArrayList[DataColumn]()

  /**
   * Weights are kept apart from columns, and nothing here keeps the two lists the same length.
   */
  @ModelProperty(name = "Weights", elementType = classOf[Int])
  private var weights: util.List[Int] = new util.ArrayList[Int]()

  def getColumns: util.List[DataColumn] = columns

  def setColumns(columns: util.List[DataColumn]): Unit = {
    this.columns = columns
  }

  def getWeights: util.List[Int] = weights

  def setWeights(weights: util.List[Int]): Unit = {
    this.weights = weights
  }

  def getUnmodifiableColumns: util.List[DataColumn] = util.Collections.unmodifiableList(getColumns)

  def getUnmodifiableWeights: util.List[Int] = util.Collections.unmodifiableList(getWeights)

  /**
   * Requires at least one column, since an empty list throws IndexOutOfBoundsException. Returns
   * false when the first column has no even-row cell.
   */
  def hasEvenRowsCellInFirstColumn: Boolean = getUnmodifiableColumns.get(0).getEvenRowsCellValue != null

  // Copies the weights into a new list of java.lang.Integer values
  def getBoxedWeights: util.List[Integer] = {
    import scala.collection.JavaConverters._
    return getUnmodifiableWeights.asScala.map(new Integer(_)).asJava
  }
}
