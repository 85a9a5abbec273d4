/*
 * SplitContainer subtype that adds no fields or behaviour of its own.
 */
package com.dravivo

import com.dravivo.modelstorage._
class LayoutWidget (element: ModelElement) extends SplitContainer (element) {
}
