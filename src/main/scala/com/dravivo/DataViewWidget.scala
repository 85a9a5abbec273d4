/*
 * Concrete widget that inherits everything from SearchComponent and declares no members.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class DataViewWidget(element: ModelElement) extends SearchComponent(element)
