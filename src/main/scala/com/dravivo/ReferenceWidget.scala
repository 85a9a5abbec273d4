/*
 * Concrete NamedWidget subtype that declares no members of its own.
 */
package com.dravivo

import com.dravivo.modelstorage._
class ReferenceWidget (element: ModelElement) extends NamedWidget (element) {
}
