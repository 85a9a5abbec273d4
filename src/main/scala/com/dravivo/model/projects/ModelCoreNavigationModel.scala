/*
 * Declares an abstract project document that only passes its container up to ModelProjectDocument.
 */
package com.dravivo.model.projects

import com.dravivo.modelstorage.ModelElement

abstract class ModelCoreNavigationModel(container: ModelElement) extends ModelProjectDocument(container)
