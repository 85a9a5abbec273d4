/*
 * Concrete click behaviour built from a ModelElement, adding nothing to ClickBehaviorBase.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class DefaultClickBehavior(element: ModelElement) extends ClickBehaviorBase(element)
