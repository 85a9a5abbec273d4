/*
 * Concrete button that exposes only what ButtonWidgetBase provides; it adds no members.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class SimpleButtonWidget(element: ModelElement) extends ButtonWidgetBase(element)
