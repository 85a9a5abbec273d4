package com.dravivo

import com.dravivo.modelstorage.ModelElement

/**
 * Adds no members; subclasses get Widget's behaviour unchanged.
 */
abstract class WidgetBase(element: ModelElement) extends Widget(element)
