/*
 * Microflow action that adds nothing to its ModelMicroflowAction base.
 */
package com.dravivo

import com.dravivo.model.microflows.ModelMicroflowAction

class PlaceholderMicroflowAction(element: com.dravivo.modelstorage.ModelElement) extends ModelMicroflowAction(element) {

}
