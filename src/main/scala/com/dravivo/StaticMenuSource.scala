/*
 * Concrete WidgetMenuSource subtype; it adds nothing to the inherited menu source field.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class StaticMenuSource(element: ModelElement) extends WidgetMenuSource(element)
