package com.dravivo

import com.dravivo.modelstorage.ModelElement

/**
 * Declares no members; all behaviour comes from ModelSubElement.
 */
class ExtendedElement(element: ModelElement) extends ModelSubElement(element)
