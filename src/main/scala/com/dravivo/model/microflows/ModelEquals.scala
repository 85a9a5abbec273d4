/*
 * Equality comparison that inherits the second operand name and adds nothing else.
 */
package com.dravivo.model.microflows

import com.dravivo.modelstorage.ModelElement

class ModelEquals(container: ModelElement) extends ModelComparisonOperation(container) {

}
