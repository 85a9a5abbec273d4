/*
 * Base for list widgets fed by a data source, adding control bar settings, visibility and paging
 * flags, selection mode, select-first, a default button trigger and a refresh time. Fields are
 * ModelProperty-tagged and exposed through get and set pairs plus Value methods that call the
 * getters. collectPaths is overridden to contribute no attribute paths.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import com.dravivo.util.paths.AttributePath
import java.util.UUID

abstract class DataListBase(uuid: UUID, element: ModelElement) extends DataSourceWidget(uuid, element) {
  @ModelProperty(name = "ControlBar")
  private var controlBar: ControlBarSettings = _

  /**
   * The field names carry the is prefix, while the accessors are getControlBarVisible and
   * getPagingEnabled; the annotation names match the field names.
   */
  @ModelProperty(name = "IsControlBarVisible")
  private var isControlBarVisible: Boolean = _

  @ModelProperty(name = "IsPagingEnabled")
  private var isPagingEnabled: Boolean = _

  @ModelProperty(name = "SelectionMode")
  private var selectionMode: SelectionMode = _

  /**
   * Boolean fields default to false, so control bar visibility, paging and select-first are all
   * off until set.
   */
  @ModelProperty(name = "SelectFirst")
  private var selectFirst: Boolean = _

  @ModelProperty(name = "DefaultButtonTrigger")
  private var defaultButtonTrigger: ButtonTrigger = _

  /**
   * The Int field defaults to 0; setRefreshTime checks no range, so a negative value is stored as
   * given.
   */
  @ModelProperty(name = "RefreshTime")
  private var refreshTime: Int = _

  def getControlBar: ControlBarSettings = this.controlBar

  def setControlBar(controlBar: ControlBarSettings): Unit = this.controlBar = controlBar

  def getControlBarVisible: Boolean = this.isControlBarVisible

  def setControlBarVisible(isControlBarVisible: Boolean): Unit = this.isControlBarVisible = isControlBarVisible

  def getPagingEnabled: Boolean = this.isPagingEnabled

  def setPagingEnabled(isPagingEnabled: Boolean): Unit = this.isPagingEnabled = isPagingEnabled

  def getSelectionMode: SelectionMode = this.selectionMode

  def setSelectionMode(selectionMode: SelectionMode): Unit = this.selectionMode = selectionMode

  def getSelectFirst: Boolean = this.selectFirst

  def setSelectFirst(selectFirst: Boolean): Unit = this.selectFirst = selectFirst

  def getDefaultButtonTrigger: ButtonTrigger = this.defaultButtonTrigger

  def setDefaultButtonTrigger(defaultButtonTrigger: ButtonTrigger): Unit = this.defaultButtonTrigger = defaultButtonTrigger

  def getRefreshTime: Int = this.refreshTime

  def setRefreshTime(refreshTime: Int): Unit = this.refreshTime = refreshTime

  def getControlBarValue: ControlBarSettings = this.getControlBar

  def getControlBarVisibleValue: Boolean = this.getControlBarVisible

  def getPagingEnabledValue: Boolean = this.getPagingEnabled

  def getSelectionModeValue: SelectionMode = this.getSelectionMode

  def getSelectFirstValue: Boolean = this.getSelectFirst

  def getDefaultButtonTriggerValue: ButtonTrigger = this.getDefaultButtonTrigger

  def getRefreshTimeValue: Int = this.getRefreshTime

  /**
   * Ignores both arguments and returns Set.empty, so pathProvider is never invoked for this widget
   * or for subclasses that do not override again.
   */
  override def collectPaths(pathProvider: Function2[Widget, String, scala.collection.immutable.Set[AttributePath]], typeName: String): scala.collection.immutable.Set[AttributePath] = Set.empty

  def this(element: ModelElement) = this(null, element)
}
