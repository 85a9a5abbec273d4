/*
 * Microflow action that opens a page. When executed, it builds an OpenFormFeedback from the fixed
 * page settings and the current value of the page-object variable, then adds it to the microflow's
 * context. The settings and the variable name are declared to the engine as an input constant and
 * an input variable.
 */
package com.dravivo

import com.dravivo.core.component.ICore
import collection.JavaConversions._
import com.dravivo.modules.microflowengine.actions.MicroflowAction
import com.dravivo.modules.microflowengine.microflow.Microflow
import com.dravivo.modules.microflowengine.MicroflowUtil
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier

class ShowPageAction(core: ICore, pageResolver: RuntimeHost, pageSettings: FormSettings, pageObjectVariable: String) extends MicroflowAction {

  def getName = "ShowPage"
  override def getInputConstants: java.util.Map[String, AnyRef] = Map("pageSettings" -> pageSettings)
  override def getInputVariableNames: java.util.Set[String] = Set(pageObjectVariable)
  def addShowPageFeedback(microflow: Microflow) {
    val context = microflow.getContext
    val pageName = JsonHelper.MODULE$.pagePath(core.getConfiguration, pageSettings.getPageName)
    // An empty variable name means the page takes no object, so the id stays null and
    // OpenFormFeedback omits the object keys. Otherwise the variable must hold a value, or require
    // throws IllegalArgumentException.
    val pageObjectId = if (this.pageObjectVariable.isEmpty) null else resolvePageObjectId(microflow) // only resolve if used
    // A null title means OpenFormFeedback stores no caption key; otherwise the title key is
    // translated for this context.
    val widgetTitle = if (pageSettings.shouldOverrideTitle) core.getInternationalizedString(context, String.valueOf(pageSettings.getTitleKey)) else null
    context.addFeedback(new OpenFormFeedback(context, pageName, pageSettings.getTarget,
      pageObjectId, widgetTitle, pageSettings.getWidth, pageSettings.getHeight, pageSettings.isResizable))
  }

  def execute(microflow: Microflow): Any =
    addShowPageFeedback(microflow)

  private def resolvePageObjectId(microflow: Microflow): IDravivoIdentifier = {
    val inputObject = microflow.getVariable(pageObjectVariable)
    require(inputObject != null, "Page object '%s' should not be empty.".format(pageObjectVariable))
    MicroflowUtil.translateVariableValueToId(inputObject)
  }

}
