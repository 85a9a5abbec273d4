/*
 * Abstract entity data widget that holds display settings as model properties: a control bar with
 * its visibility flag, paging, selection mode, select-first, a default button trigger and a
 * refresh time. Each has a get/set pair and a read* accessor that returns the getter's result. It
 * also overrides collectPaths so that it contributes no attribute paths.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelProperty, ModelElement}
import com.dravivo.util.paths.AttributePath
import scala.Function2
import java.util.UUID

abstract class DataWidgetBase(uuid: UUID, element: ModelElement) extends EntityDataWidget(uuid, element) {
  /**
   * Passes null as the UUID to the primary constructor.
   */
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "ControlBar")
  private var controlBar: DataControlBar = _
  /**
   * The Boolean fields in this class default to false until set.
   */
  @ModelProperty(name = "IsControlBarVisible")
  private var controlBarVisible: Boolean = _
  @ModelProperty(name = "IsPagingEnabled")
  private var pagingEnabled: Boolean = _
  @ModelProperty(name = "SelectionMode")
  private var selectionMode: SelectionMode = _
  @ModelProperty(name = "SelectFirst")
  private var selectFirst: Boolean = _
  @ModelProperty(name = "DefaultButtonTrigger")
  private var defaultButtonTrigger: ButtonTrigger = _
  /**
   * Defaults to 0 until set; any Int is accepted.
   */
  @ModelProperty(name = "RefreshTime")
  private var refreshTime: Int = _

  def getControlBar: DataControlBar = controlBar

  def setControlBar(controlBar: DataControlBar): Unit = this.controlBar = controlBar

  def isControlBarVisible: Boolean = controlBarVisible

  def setControlBarVisible(controlBarVisible: Boolean): Unit = this.controlBarVisible = controlBarVisible

  def isPagingEnabled: Boolean = pagingEnabled

  def setPagingEnabled(pagingEnabled: Boolean): Unit = this.pagingEnabled = pagingEnabled

  def getSelectionMode: SelectionMode = selectionMode

  def setSelectionMode(selectionMode: SelectionMode): Unit = this.selectionMode = selectionMode

  def isSelectFirst: Boolean = selectFirst

  def setSelectFirst(selectFirst: Boolean): Unit = this.selectFirst = selectFirst

  def getDefaultButtonTrigger: ButtonTrigger = defaultButtonTrigger

  def setDefaultButtonTrigger(defaultButtonTrigger: ButtonTrigger): Unit = this.defaultButtonTrigger = defaultButtonTrigger

  def getRefreshTime: Int = refreshTime

  def setRefreshTime(refreshTime: Int): Unit = this.refreshTime = refreshTime

  def readControlBar: DataControlBar = getControlBar

  def readControlBarVisible: Boolean = isControlBarVisible

  def readPagingEnabled: Boolean = isPagingEnabled

  def readSelectionMode: SelectionMode = getSelectionMode

  def readSelectFirst: Boolean = isSelectFirst

  def readDefaultButtonTrigger: ButtonTrigger = getDefaultButtonTrigger

  def readRefreshTime: Int = getRefreshTime

  /**
   * Returns an empty set without calling the collector or using fileName. As a result, this widget
   * adds no paths, and neither do subclasses that do not override it, such as GridBase and
   * DataGrid.
   */
  override def collectPaths(collector: Function2[NamedWidget, String, Set[AttributePath]], fileName: String): Set[AttributePath] = {
    Set.empty
  }
}
