/*
 * Widget pairing a parameter widget with a report widget, plus a GenerateOnLoad flag that defaults
 * to false. All three fields are ModelProperty-tagged. The attribute path collector does not
 * descend into this widget.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ReportWidgetConfig(element: ModelElement) extends NamedWidgetBase(element) {
  @ModelProperty(name = "ParameterWidget")
  private var parameterWidget: Widget = null

  @ModelProperty(name = "ReportWidget")
  private var reportWidget: Widget = null

  @ModelProperty(name = "GenerateOnLoad")
  private var generateOnLoad: Boolean = false

  def getParameterWidget: Widget = parameterWidget

  def setParameterWidget(parameterWidget: Widget) {
    this.parameterWidget = parameterWidget
  }

  def getReportWidget: Widget = reportWidget

  def setReportWidget(reportWidget: Widget) {
    this.reportWidget = reportWidget
  }

  def isGenerateOnLoad: Boolean = generateOnLoad

  def setGenerateOnLoad(generateOnLoad: Boolean) {
    this.generateOnLoad = generateOnLoad
  }

  def getParameterWidgetRef: Widget = getParameterWidget

  def getReportWidgetRef: Widget = getReportWidget

  def isGenerateOnLoadRef: Boolean = isGenerateOnLoad

  /**
   * Lists the parameter widget before the report widget and drops either when it is null, so with
   * neither one set the result is an empty list.
   */
  override def getChildren: List[Widget] =
    List(getParameterWidget, getReportWidget).filter(widget => widget != null)
}
