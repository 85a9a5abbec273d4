/*
 * Abstract NamedWidget subtype that adds no members of its own.
 */
package com.dravivo

import com.dravivo.modelstorage._
abstract class AbstractWidget (element: ModelElement) extends NamedWidget (element) {
}
