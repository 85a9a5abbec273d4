/*
 * SearchComponent subtype used as the type of the image viewer's source field; it adds nothing.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class ImageViewerSource(element: ModelElement) extends SearchComponent(element)
