/*
 * Concrete action button adding no properties or behaviour beyond ActionButtonBase.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class CancelButton(element: ModelElement) extends ActionButtonBase(element) {

}
