/*
 * Abstract model element with no members of its own, constructed from another ModelElement.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

abstract class DataSource(element: ModelElement) extends ModelElement(element) {

}
