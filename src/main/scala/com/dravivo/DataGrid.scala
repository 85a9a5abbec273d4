/*
 * Concrete grid that takes all its properties and behaviour from GridBase.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class DataGrid(element: ModelElement) extends GridBase(element)
