package com.dravivo

import com.dravivo.modelstorage.ModelElement

/** A widget that splits its area between its parts. */
abstract class SplitContainer(element: ModelElement) extends NamedWidget(element)
