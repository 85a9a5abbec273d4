/*
 * Holds a range as lower and upper bound strings, each paired with an include flag, on a
 * ValueWidget2 subclass. The bounds stay as text and are never parsed or compared here, so a lower
 * bound above the upper one is stored as given.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelProperty
import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class RangeConstraint(uuid:UUID, element:ModelElement) extends ValueWidget2(uuid, element)  {

  def this(element:ModelElement) = this(null, element)

  /**
   * Both include flags start false and both bounds start null.
   */
  @ModelProperty(name="IncludeLower")
  private var includeLower:Boolean = _

  @ModelProperty(name="UpperBound")
  private var upperBound:String = _

  @ModelProperty(name="LowerBound")
  private var lowerBound:String = _

  @ModelProperty(name="IncludeUpper")
  private var includeUpper:Boolean = _

  def isIncludeLower:Boolean = includeLower

  def setIncludeLower(includeLower:Boolean){
    this.includeLower = includeLower
  }

  def getUpperBound:String = upperBound

  def setUpperBound(upperBound:String){
    this.upperBound = upperBound
  }

  def getLowerBound:String = lowerBound

  def setLowerBound(lowerBound:String){
    this.lowerBound = lowerBound
  }

  def isIncludeUpper:Boolean = includeUpper

  def setIncludeUpper(includeUpper:Boolean){
    this.includeUpper = includeUpper
  }

  def isIncludeLowerValue:Boolean = this.isIncludeLower

  def getUpperBoundValue:String = this.getUpperBound

  def getLowerBoundValue:String = this.getLowerBound

  def isIncludeUpperValue:Boolean = this.isIncludeUpper

}
