/*
 * Concrete action button adding no properties beyond ActionButtonBase.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class DeleteButton(element: ModelElement) extends ActionButtonBase(element) {

}
