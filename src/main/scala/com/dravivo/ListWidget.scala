/*
 * AttributeSelector subtype with no members of its own.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class ListWidget(element: ModelElement) extends AttributeSelector(element)
