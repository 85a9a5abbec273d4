/*
 * Comparison subtype of the binary operation that adds no fields or methods.
 */
package com.dravivo.model.microflows

import com.dravivo.modelstorage.ModelElement

class ModelComparisonOperation(container: ModelElement) extends ModelBinaryOperation(container) {

}
