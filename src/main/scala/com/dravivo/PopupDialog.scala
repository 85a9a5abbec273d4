/*
 * Entity data widget for a popup that wraps one inner widget, a control bar and three flags as
 * model properties. getChildren exposes the inner widget as its only child. collectPaths extends
 * the path prefix with the data source's reference path and then hands off to the inherited
 * collection.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelProperty, ModelElement}
import com.dravivo.util.paths.{MetaObjectPath, AttributePath}

import scala.Function2

class PopupDialog(element: ModelElement) extends EntityDataWidget(element) {
  @ModelProperty(name = "ControlBar")
  private var controlBar: PopupControlBar = _
  @ModelProperty(name = "Widget")
  private var widget: NamedWidget = _
  @ModelProperty(name = "CloseOnSaveOrCancel")
  private var closeOnSaveOrCancel: Boolean = _
  @ModelProperty(name = "Editable")
  private var editable: Boolean = _
  @ModelProperty(name = "ShowControlBar")
  private var showControlBar: Boolean = _

  def getControlBar: PopupControlBar = controlBar

  def setControlBar(controlBar: PopupControlBar): Unit = this.controlBar = controlBar

  def getWidget: NamedWidget = widget

  def setWidget(widget: NamedWidget): Unit = this.widget = widget

  def isCloseOnSaveOrCancel: Boolean = closeOnSaveOrCancel

  def setCloseOnSaveOrCancel(closeOnSaveOrCancel: Boolean): Unit = this.closeOnSaveOrCancel = closeOnSaveOrCancel

  def isEditable: Boolean = editable

  def setEditable(editable: Boolean): Unit = this.editable = editable

  def isShowControlBar: Boolean = showControlBar

  def setShowControlBar(showControlBar: Boolean): Unit = this.showControlBar = showControlBar

  def readControlBar: PopupControlBar = getControlBar

  def readWidget: NamedWidget = getWidget

  def readCloseOnSaveOrCancel: Boolean = isCloseOnSaveOrCancel

  def readEditable: Boolean = isEditable

  def readShowControlBar: Boolean = isShowControlBar

  /**
   * Returns a one-element list when a widget is set and an empty list when it is null, so callers
   * need no null check.
   */
  override def getChildren: List[NamedWidget] = {
    if (this.getWidget != null) List(this.getWidget)
    else List.empty
  }

  // Only a reference path contributes; its path up to the last entity is appended to the prefix
  override def collectPaths(collector: Function2[NamedWidget, String, Set[AttributePath]], fileName: String): Set[AttributePath] = {
    // Data sources that are not SearchComponent instances yield an empty set without calling the
    // superclass, and so do paths that are not reference paths.
    this.readDataSource match {
      case withEntityAlias: SearchComponent =>
        val path: MetaObjectPath = new MetaObjectPath(withEntityAlias.getEntityPathAlias)
        if (path.isReferencePath) {
          val ref: String = path.getAllButEndMetaObjectName
          // For example, if ref is Order, an empty fileName gives the prefix Order, and a fileName
          // of Page gives Page/Order; no leading slash is added.
          super.collectPaths(collector, fileName + (if (fileName.isEmpty) ref else "/" + ref))
        } else {
          Set.empty[AttributePath]
        }
      case _ => Set.empty[AttributePath]
    }
  }

}
