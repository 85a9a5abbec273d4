/*
 * Describes a fixed image in a template by an image id and an integer width and height, both 0
 * until set. getImageName returns the image id itself, and the Value-suffixed getters alias the
 * plain ones.
 */
package com.dravivo

import java.util._

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class DocumentTemplateStaticImageViewer(__id: UUID, parent: ModelElement) extends DocumentElement(__id, parent) {

	@ModelProperty(name = "ImageId")
	private var imageId: String = _

	@ModelProperty(name = "Width")
	private var width: Int = _

	@ModelProperty(name = "Height")
	private var height: Int = _

	def this(parent: ModelElement) = {
		this(null, parent)
	}

	def getImageId = imageId
	def setImageId(imageId: String) { this.imageId = imageId }

	def getWidth = width
	def setWidth(width: Int) { this.width = width }

	def getHeight = height
	def setHeight(height: Int) { this.height = height }

	def getImageIdValue = getImageId
	def getWidthValue = getWidth
	def getHeightValue = getHeight
	
	def getImageName = getImageId
}
