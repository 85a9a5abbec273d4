/*
 * Value widget describing a range, with lower and upper bounds kept as strings and an inclusion
 * flag for each end.
 */
package com.dravivo

import com.dravivo.modelstorage._
class RangeFilter (element: ModelElement) extends ValueWidget2 (element) {
  /**
   * Both include flags start false until their setters run. The bound strings start as null and
   * are neither parsed nor compared here, so a lower bound above the upper bound is accepted.
   */
  @ModelProperty(name = "IncludeLower")
  private var includeLower: Boolean = _

  @ModelProperty(name = "UpperBound")
  private var upperBound: String = _

  @ModelProperty(name = "LowerBound")
  private var lowerBound: String = _

  @ModelProperty(name = "IncludeUpper")
  private var includeUpper: Boolean = _

  def isIncludeLower: Boolean = this.includeLower

  def setIncludeLower(includeLower:Boolean): Unit = this.includeLower = includeLower

  def getUpperBound: String = this.upperBound

  def setUpperBound(upperBound:String): Unit = this.upperBound = upperBound

  def getLowerBound: String = this.lowerBound

  def setLowerBound(lowerBound:String): Unit = this.lowerBound = lowerBound

  def isIncludeUpper: Boolean = this.includeUpper

  def setIncludeUpper(includeUpper:Boolean): Unit = this.includeUpper = includeUpper

  def readIncludeLower = this.isIncludeLower

  def readUpperBound = this.getUpperBound

  def readLowerBound = this.getLowerBound

  def readIncludeUpper = this.isIncludeUpper

}
