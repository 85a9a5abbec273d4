/*
 * ButtonWidgetBase subtype that declares no members of its own.
 */
package com.dravivo

import com.dravivo.modelstorage._
class ResultWidget (element: ModelElement) extends ButtonWidgetBase (element) {
}
