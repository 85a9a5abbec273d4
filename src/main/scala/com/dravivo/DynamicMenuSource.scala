/*
 * Concrete WidgetMenuSource subtype with no members beyond those it inherits.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class DynamicMenuSource(element: ModelElement) extends WidgetMenuSource(element)
