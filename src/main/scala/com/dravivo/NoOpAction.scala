/*
 * Action element with no members; it fits WidgetActionPair's action field, which is typed as
 * ModelElementBase.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class NoOpAction(element: ModelElement) extends ModelElementBase(element)
