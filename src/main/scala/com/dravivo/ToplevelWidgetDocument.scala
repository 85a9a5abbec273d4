/*
 * Abstract model document that stores its top-level widgets as an ordered model property list,
 * which starts empty.
 */
package com.dravivo

import java.util.Collections._
import java.{util => ju}
import com.dravivo.model.projects.ModelDocument
import com.dravivo.modelstorage.{ModelProperty, ModelElement}
import java.util.UUID

abstract class ToplevelWidgetDocument(uuid: UUID, element: ModelElement) extends ModelDocument(uuid, element) {
  /**
   * Passes null as the UUID to the primary constructor.
   */
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "ToplevelWidgets", elementType = classOf[NamedWidget])
  private var toplevelWidgets: ju.List[NamedWidget] = new ju.ArrayList[NamedWidget]

  def getToplevelWidgets: ju.List[NamedWidget] = toplevelWidgets

  def setToplevelWidgets(toplevelWidgets: ju.List[NamedWidget]): Unit = this.toplevelWidgets = toplevelWidgets

  /**
   * Returns an unmodifiable view of the live list, so later changes show through, but writing
   * through the view throws UnsupportedOperationException.
   */
  def getReadOnlyToplevelWidgets: ju.List[NamedWidget] = unmodifiableList(getToplevelWidgets)

}
