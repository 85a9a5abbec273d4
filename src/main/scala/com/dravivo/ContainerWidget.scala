package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.ModelElement

/**
 * Adds nothing to GalleryTemplate, the holder of one widget, beyond the two constructors.
 */
class ContainerWidget(uuid: UUID, element: ModelElement) extends GalleryTemplate(uuid, element) {
  def this(element: ModelElement) = this(null, element)
}
