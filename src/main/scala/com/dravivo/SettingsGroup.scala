/*
 * ClickBehaviorBase subtype with no fields or methods of its own.
 */
package com.dravivo

import com.dravivo.modelstorage._
class SettingsGroup (element: ModelElement) extends ClickBehaviorBase (element) {
}
