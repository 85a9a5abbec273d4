package com.dravivo.core.objectmanagement

import com.dravivo.core.component.LocalComponent

/** Stores and reads the contents of file documents and images as files under the configured path. */
class FileProcessor(component: LocalComponent)
