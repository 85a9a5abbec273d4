/*
 * Gives DataSource a concrete subtype built from a ModelElement, adding no members.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class ActionContainer(element: ModelElement) extends DataSource(element)
