package com.dravivo

import com.dravivo.languages.mxexpressions.MxExpression
import com.dravivo.model.microflows.ModelChangeActionItemType

/**
 * One change of a change object action: the member (attribute or association name), how it changes
 * (set; add to or remove from a reference set) and the expression that gives the value.
 */
class ChangeItem(val member: String, val itemType: ModelChangeActionItemType, val expression: MxExpression) {
  override def toString: String = member + " " + itemType + " " + expression
}
