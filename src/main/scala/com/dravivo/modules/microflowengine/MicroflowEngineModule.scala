package com.dravivo.modules.microflowengine

import java.util
import java.util.concurrent.ConcurrentHashMap

import com.dravivo.WebUiModule
import com.dravivo.core.CoreRuntimeException
import com.dravivo.core.component.LocalComponent
import com.dravivo.languages.LanguageParser
import com.dravivo.languages.mxexpressions.MxExpression
import com.dravivo.model.microflows._
import com.dravivo.modules.microflowengine.actions.MicroflowAction
import com.dravivo.modules.microflowengine.microflow.Microflow
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier}

import scala.collection.JavaConverters._

/**
 * The microflow engine. It runs a model microflow from its start event along its sequence flows: an
 * action activity runs its action, an exclusive split goes on along the flow whose case value is the
 * value of its condition, and the end event gives the result (the value of its return expression).
 * The parameters and the variables the actions set are the running microflow's scope (the web UI
 * module adds the session's device type as currentDeviceType). Each model
 * action is made into its runtime action once, by the factory registered for the action's class.
 */
class MicroflowEngineModule {
  private val actions = new ConcurrentHashMap[ModelMicroflowAction, MicroflowAction]()
  private val expressions = new ConcurrentHashMap[String, MxExpression]()

  def execute(component: LocalComponent, context: IContext, model: ModelMicroflow, arguments: util.Map[String, AnyRef]): AnyRef = {
    val microflow = new Microflow(model.getQualifiedName, context, component.core)
    for (parameter <- getParameters(model)) microflow.getScope.setVariable(parameter.getName, arguments.get(parameter.getName))
    if (context.getSession != null) WebUiModule.instance().setDeviceTypeVariable(context.getSession, microflow)
    val objects = objectsOf(model)
    var current = objects.collectFirst { case start: ModelStartEvent => start: ModelMicroflowObject }
      .getOrElse(throw new CoreRuntimeException("Microflow '" + model.getQualifiedName + "' has no start event."))
    while (!current.isInstanceOf[ModelEndEvent]) current = current match {
      case activity: ModelActionActivity =>
        getAction(component, activity.getAction).execute(microflow)
        next(model, activity, null)
      case split: ModelExclusiveSplit =>
        next(model, split, String.valueOf(evaluate(component, split.getSplitCondition, microflow)))
      case other => next(model, other, null)
    }
    val returnValue = current.asInstanceOf[ModelEndEvent].getReturnValue
    // an object or a list of objects that an association path gives as ids is returned as the objects
    if (returnValue == null || returnValue.trim.isEmpty) null else evaluate(component, returnValue, microflow) match {
      case id: IDravivoIdentifier => component.core.retrieveId(context, id)
      case ids: util.List[_] if !ids.isEmpty && ids.asScala.forall(_.isInstanceOf[IDravivoIdentifier]) =>
        component.core.retrieveIdList(context, ids.asInstanceOf[util.List[IDravivoIdentifier]])
      case value => value
    }
  }

  /** The parameters of a microflow in the order of its objects. */
  def getParameters(model: ModelMicroflow): Seq[ModelMicroflowParameter] =
    objectsOf(model).collect { case parameter: ModelMicroflowParameter => parameter }

  private def objectsOf(model: ModelMicroflow): Seq[ModelMicroflowObject] =
    if (model.getObjectCollection == null) Nil else model.getObjectCollection.getObjects.asScala

  /** The runtime action of a model action, made by the factory registered for its class. */
  def getAction(component: LocalComponent, modelAction: ModelMicroflowAction): MicroflowAction =
    actions.computeIfAbsent(modelAction, _ => {
      val factory = component.actionRegistry.getMicroflowActionFactory(modelAction.getClass)
      if (factory == null) throw new CoreRuntimeException("No microflow action factory for " + modelAction.getClass.getName + ".")
      factory.createMicroflowAction(component, modelAction)
    })

  /** The value of an expression in the microflow's scope; each expression text is parsed once. */
  def evaluate(component: LocalComponent, expression: String, microflow: Microflow): AnyRef =
    expressions.computeIfAbsent(expression, text => LanguageParser.parseMxExpression(component, text))
      .evaluate(microflow.getContext(), microflow.getScopeVariables())

  private def next(model: ModelMicroflow, from: ModelMicroflowObject, caseValue: String): ModelMicroflowObject = {
    val outgoing = model.getFlows.asScala.filter(_.getOrigin eq from)
    outgoing.find(flow => caseValue == null || caseValue.equalsIgnoreCase(flow.getCaseValue)).map(_.getDestination)
      .getOrElse(throw new CoreRuntimeException("Microflow '" + model.getQualifiedName + "' has no flow to go on from " +
        from.getClass.getSimpleName + (if (caseValue == null) "" else " for case '" + caseValue + "'") + "."))
  }
}
