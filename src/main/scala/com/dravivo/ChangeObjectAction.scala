/*
 * Applies a list of change items to the object held in one named microflow variable. It is a
 * microflow action and a ChangeHandler: executeAction resolves the variable to a DravivoObject and
 * passes it, with the commit type and refresh flag, to the inherited applyChange. The input
 * variables and constants it reports mirror the constructor arguments, under the keys from
 * ChangeConstants.
 */
package com.dravivo

import com.dravivo.core.component.LocalComponent
import com.dravivo.modules.microflowengine.actions.MicroflowAction
import com.dravivo.modules.microflowengine.microflow.Microflow
import com.dravivo.core.objectmanagement.DravivoObject
import com.dravivo.modules.microflowengine.MicroflowUtil
import com.dravivo.model.microflows.ModelCommitEnum
import collection.JavaConverters._
import ChangeConstants._

class ChangeObjectAction(
  component: LocalComponent,
  commitEnum: ModelCommitEnum,
  val variableName: String,
  changes: java.util.List[ChangeItem],
  refreshFlag: java.lang.Boolean)
    extends ChangeHandler
    with MicroflowAction {

  val mxObjectCache = component.mxObjectCache

  val actionManager = component.actionManager

  override def getName = ChangeObjectActionName

  def getComponent = component

  /**
   * Being a Set, this lists the target variable once even if a change expression also references
   * it.
   */
  override def getInputVariableNames =
    Set(variableName) ++ getReferencedVariables asJava

  override def getInputConstants = Map[String, AnyRef](
    CommitTypeKey -> commitEnum,
    RefreshKey -> refreshFlag,
    ChangesKey -> changes) asJava

  def getReferencedVariables =
    changes.asScala flatMap (_.expression.referencedVariables.asScala)

  def executeAction(microflow: Microflow): Unit = {
    microflow.getContext.getSudoContext
    val `object` = MicroflowUtil
        .translateVariableValueToObj(microflow.getScope.getVariable(variableName)).asInstanceOf[DravivoObject]

    // require throws IllegalArgumentException, so applyChange never sees a null target.
    require(`object` != null, "Change object '%s' should not be null" format variableName)
    applyChange(component, microflow, `object`, changes, commitEnum, refreshFlag)
  }

  override def execute(microflow: Microflow): Unit = executeAction(microflow)

  // Conversions required by ChangeHandler
  override def toIdList(o: Object) = MicroflowUtil.translateVariableValueToIdList(o)
  /**
   * applyChange relies on these to turn variable values into ids, using the same MicroflowUtil
   * translation as the target lookup.
   */
  override def toId(o: Object) = MicroflowUtil.translateVariableValueToId(o)
}
