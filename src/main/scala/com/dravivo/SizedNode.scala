package com.dravivo

/**
 * A node with a count and a multiple-selection flag.
 */
trait SizedNode {
  /**
   * Implementations derive both values from the element's selection mode and size.
   */
  def isMultiple(): Boolean
  def getCount(): Long
}
