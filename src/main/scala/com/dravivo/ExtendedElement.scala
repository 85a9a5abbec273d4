package com.dravivo

import com.dravivo.modelstorage.ModelElement

/**
 * Declares no members; all behaviour comes from ModelElement.
 */
class ExtendedElement(element: ModelElement) extends ModelElement(element)
