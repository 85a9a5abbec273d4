/*
 * ToplevelWidgetDocument subtype built from a ModelElement, with no members added.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class ValueWidget(element: ModelElement) extends ToplevelWidgetDocument(element)
