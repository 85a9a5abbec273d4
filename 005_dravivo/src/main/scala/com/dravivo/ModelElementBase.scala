package com.dravivo

import modelstorage._

/**
 * Declares no members; being abstract, only subclasses can be created.
 */
abstract class ModelElementBase(element: ModelElement) extends ModelElement(element) {

}
