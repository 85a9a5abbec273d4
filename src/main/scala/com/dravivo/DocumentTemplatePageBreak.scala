/*
 * Adds no properties or behaviour to DocumentElement; only its class identifies it.
 */
package com.dravivo

import java.util._

import com.dravivo.modelstorage.ModelElement

class DocumentTemplatePageBreak(__id: UUID, parent: ModelElement) extends DocumentElement(__id, parent) {

	def this(parent: ModelElement) = {
		this(null, parent)
	}

	
}
