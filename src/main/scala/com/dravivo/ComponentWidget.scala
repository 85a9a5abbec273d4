/*
 * Concrete widget type that only inherits from AttributeCondition and adds no members.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement

class ComponentWidget(element: ModelElement) extends AttributeCondition(element) {

}
