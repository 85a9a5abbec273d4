/*
 * Describes a popup window widget that holds one content widget, a control bar and three flags.
 * getChildren exposes the content widget to tree walks. collectPaths collects attribute paths only
 * when the data source is a SearchComponent whose entity path is a reference path; it then extends
 * the accumulated path prefix and passes the work to the superclass.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import com.dravivo.util.paths.{AttributePath, MetaObjectPath}

class PopupWindow(uuid: UUID, element: ModelElement) extends DataSourceWidget(uuid, element) {
  def this(element: ModelElement) = this(null, element)

  @ModelProperty(name = "ControlBar")
  private var controlBar: ControlBar = _

  @ModelProperty(name = "Widget")
  private var widget: Widget = _

  @ModelProperty(name = "CloseOnSaveOrCancel")
  private var closeOnSaveOrCancel: Boolean = _

  @ModelProperty(name = "Editable")
  private var editable: Boolean = _

  @ModelProperty(name = "ShowControlBar")
  private var showControlBar: Boolean = _

  def getControlBar: ControlBar =
    controlBar

  def setControlBar(controlBar: ControlBar): Unit = {
    this.controlBar = controlBar
  }

  def getWidget: Widget =
    widget

  def setWidget(widget: Widget): Unit = {
    this.widget = widget
  }

  def isCloseOnSaveOrCancel: Boolean =
    closeOnSaveOrCancel

  def setCloseOnSaveOrCancel(closeOnSaveOrCancel: Boolean): Unit = {
    this.closeOnSaveOrCancel = closeOnSaveOrCancel
  }

  def isEditable: Boolean =
    editable

  def setEditable(editable: Boolean): Unit = {
    this.editable = editable
  }

  def isShowControlBar: Boolean =
    showControlBar

  def setShowControlBar(showControlBar: Boolean): Unit = {
    this.showControlBar = showControlBar
  }

  /**
   * Returns an empty list rather than a list holding null when no widget is set.
   */
  override def getChildren: List[Widget] =
    if (getWidget != null) List(getWidget)
    else List.empty

  /**
   * Any data source that is not a SearchComponent, including null, fails the typed pattern and
   * yields an empty set.
   */
  override def collectPaths(function: (Widget, String) => Set[AttributePath], s: String): Set[AttributePath] = {
    getDataSourceAlias match {
      case widget: SearchComponent =>
        val path = new MetaObjectPath(widget.getEntityPathAlias)
        if (path.isReferencePath) {
          // Adds all but the end meta-object name of the entity path to s, with a slash only when
          // s is non-empty. For example, an empty s gives just that name part, while an s of
          // "Root" gives "Root/" followed by it.
          super.collectPaths(function, s + (if (s.isEmpty) path.getAllButEndMetaObjectName else "/" + path.getAllButEndMetaObjectName))
        }
        else
          // An entity path that is not a reference path contributes no paths.
          Set.empty
      case _ =>
        Set.empty
    }
  }

  // Aliases of the accessors above

  def getControlBarAlias = getControlBar
  def getWidgetAlias = getWidget
  def isCloseOnSaveOrCancelAlias = isCloseOnSaveOrCancel
  def isEditableAlias = isEditable
  def isShowControlBarAlias = isShowControlBar
}
