/*
 * Concrete button with no members beyond those of ButtonWidgetBase.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class TextButtonWidget(element: ModelElement) extends ButtonWidgetBase(element)
