package com.dravivo.core.objectmanagement.member

import com.dravivo.core.CoreException

/** An uploaded image that cannot be read as an image. */
class InvalidImageException(val fileName: String) extends CoreException("The file '" + fileName + "' is not a valid image.")
