/*
 * Concrete TabbableWidget with nothing added beyond the inherited tab index.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class PlainTabbableWidget(element: ModelElement) extends TabbableWidget(element)
