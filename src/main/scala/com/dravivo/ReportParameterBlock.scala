/*
 * Named widget that groups a parameter widget with a report widget and a flag for generating on
 * load. It reports as children only the widgets that are set, and it contributes no attribute
 * paths.
 */
package com.dravivo

import com.dravivo.modelstorage._
import com.dravivo.util.paths.AttributePath
class ReportParameterBlock (element: ModelElement) extends NamedWidgetBase (element) {
  @ModelProperty(name = "ParameterWidget")
  private var parameterWidget: NamedWidget = _

  @ModelProperty(name = "ReportWidget")
  private var reportWidget: NamedWidget = _

  @ModelProperty(name = "GenerateOnLoad")
  private var generateOnLoad: Boolean = _

  def getParameterWidget: NamedWidget = this.parameterWidget

  def setParameterWidget(parameterWidget:NamedWidget): Unit = this.parameterWidget = parameterWidget

  /**
   * For example, with only the report widget set, getChildren returns a one-element list holding
   * it.
   */
  def getReportWidget: NamedWidget = this.reportWidget

  def setReportWidget(reportWidget:NamedWidget): Unit = this.reportWidget = reportWidget

  def isGenerateOnLoad: Boolean = this.generateOnLoad

  def setGenerateOnLoad(generateOnLoad:Boolean): Unit = this.generateOnLoad = generateOnLoad

  def readParameterWidget = this.getParameterWidget

  def readReportWidget = this.getReportWidget

  def readGenerateOnLoad = this.isGenerateOnLoad

  // Only the widgets that are set
  override def getChildren = List(this.getParameterWidget, this.getReportWidget).filter(_ ne null)

  /**
   * Ignores both the function and the model name and always returns an empty set, so no paths are
   * gathered through this block or its children.
   */
  override def collectPaths(function: (NamedWidget, String) => Set[AttributePath], modelName: String): Set[AttributePath] = Set.empty
}
