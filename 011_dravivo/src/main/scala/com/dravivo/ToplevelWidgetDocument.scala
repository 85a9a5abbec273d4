/*
 * Document type holding an ordered list of top-level Widget objects.
 */
package com.dravivo

import com.dravivo.model.projects.ModelDocument
import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.{Collections, List, UUID}

abstract class ToplevelWidgetDocument(uuid: UUID, element: ModelElement) extends ModelDocument(uuid, element) {
  /**
   * Starts as an empty ArrayList, so getToplevelWidgets returns an empty list, not null, until the
   * list is replaced.
   */
  @ModelProperty(name = "ToplevelWidgets", elementType = classOf[Widget])
  private var toplevelWidgets: List[Widget] = new java.util.ArrayList[Widget]()

  def getToplevelWidgets: List[Widget] = this.toplevelWidgets

  def setToplevelWidgets(toplevelWidgets: List[Widget]): Unit = this.toplevelWidgets = toplevelWidgets

  /**
   * Read-only wrapper over the current list that reflects later edits to it and throws
   * UnsupportedOperationException on mutation; after setToplevelWidgets a view taken earlier still
   * wraps the old list.
   */
  def getToplevelWidgetsView: List[Widget] = Collections.unmodifiableList(this.getToplevelWidgets)

  def this(element: ModelElement) = this(null, element)
}
