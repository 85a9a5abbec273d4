/*
 * Abstract root for click-behaviour model elements; it adds no members itself.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

abstract class ClickBehaviorBase(element: ModelElement) extends ModelElement(element)
