/*
 * Concrete NamedWidget subtype with no fields or methods of its own.
 */
package com.dravivo

import com.dravivo.modelstorage._
class ControlWidget (element: ModelElement) extends NamedWidget (element) {
}
