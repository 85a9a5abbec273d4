package com.dravivo

import java.util.Collections._
import java.util
import com.dravivo.model.projects.ModelDocument
import com.dravivo.modelstorage.{ModelProperty, ModelElement}

abstract class ToplevelWidgetDocument(element: ModelElement) extends ModelDocument(element) {
  @ModelProperty(name = "ToplevelWidgets", elementType = classOf[NamedWidget])
  private var toplevelWidgets: util.List[NamedWidget] = new util.ArrayList[NamedWidget]

  def getToplevelWidgets: util.List[NamedWidget] = toplevelWidgets

  def setToplevelWidgets(toplevelWidgets: util.List[NamedWidget]): Unit = this.toplevelWidgets = toplevelWidgets

  /**
   * Read-only view over the current list. It does not follow a list later installed by
   * setToplevelWidgets.
   */
  def getReadOnlyToplevelWidgets: util.List[NamedWidget] = unmodifiableList(getToplevelWidgets)

}
