/*
 * Concrete button with only the properties inherited from ButtonWidgetBase.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class IconButtonWidget(element: ModelElement) extends ButtonWidgetBase(element)
