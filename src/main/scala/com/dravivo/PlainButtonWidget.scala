/*
 * Concrete button with only the inherited properties of ButtonWidgetBase; it adds no members.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class PlainButtonWidget(element: ModelElement) extends ButtonWidgetBase(element)
