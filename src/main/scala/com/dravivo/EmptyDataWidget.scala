/*
 * ActionButtonBase subtype with nothing added; it has only inherited members.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class EmptyDataWidget(element: ModelElement) extends ActionButtonBase(element)
