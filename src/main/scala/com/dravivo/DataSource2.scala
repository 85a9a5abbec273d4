/*
 * Abstract model element extended by the list and microflow data sources; it adds no members.
 */
package com.dravivo

import com.dravivo.modelstorage._
abstract class DataSource2 (element: ModelElement) extends ModelElement (element) {
}
