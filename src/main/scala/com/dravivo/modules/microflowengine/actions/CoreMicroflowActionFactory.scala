/*
 * Turns the three model action kinds the engine runs itself (change object, call microflow, call
 * Java action) into runnable actions. Each expression text in the model is parsed here, once,
 * through LanguageParser against the given component. Any other model action makes
 * createMicroflowAction throw. The companion's actionClasses lists the same three model classes
 * the match handles.
 */
package com.dravivo.modules.microflowengine.actions

import java.util

import com.dravivo.core.CoreRuntimeException
import com.dravivo.core.component.LocalComponent
import com.dravivo.languages.LanguageParser
import com.dravivo.model.microflows._
import com.dravivo.{ChangeItem, ChangeObjectAction}

import scala.collection.JavaConverters._

/** The engine's own actions: change object, call microflow, call Java action. */
class CoreMicroflowActionFactory extends MicroflowActionFactory {
  override def createMicroflowAction(component: LocalComponent, modelAction: ModelMicroflowAction): MicroflowAction = modelAction match {
    case change: ModelChangeAction =>
      // an attribute is named by its last part (Module.Entity.Name), an association by its qualified name
      val items = change.getItems.asScala.map { item =>
        // A non-empty attribute wins over the association: "MyModule.Customer.Name" gives "Name",
        // and a name with no dot stays whole because lastIndexOf gives -1 and substring starts at
        // 0. A null or empty attribute falls back to the association.
        val member = if (item.getAttribute != null && item.getAttribute.nonEmpty) item.getAttribute.substring(item.getAttribute.lastIndexOf('.') + 1)
          else item.getAssociation
        new ChangeItem(member, item.getType, LanguageParser.parseMxExpression(component, item.getValue))
      }
      // The Scala buffer is copied into a java.util.ArrayList and the refresh flag is boxed, so
      // the action gets Java types.
      new ChangeObjectAction(component, change.getCommit, change.getChangeVariableName, new util.ArrayList[ChangeItem](items.asJava),
        java.lang.Boolean.valueOf(change.getRefreshInClient))
    case call: ModelMicroflowCallAction =>
      // Parameters go as (parameter name -> parsed argument) pairs, in model order.
      new CallMicroflowAction(component, call.getMicroflow, call.getParameterMappings.asScala
        .map(m => m.getParameter -> LanguageParser.parseMxExpression(component, m.getArgument)), call.getOutputVariableName)
    case call: ModelJavaActionCallAction =>
      // Java action arguments go by position only: the mapping's parameter name is dropped, so the
      // model order decides which parameter each one fills.
      new CallJavaAction(component, call.getJavaAction, call.getParameterMappings.asScala
        .map(m => LanguageParser.parseMxExpression(component, m.getArgument)), call.getOutputVariableName)
    case other => throw new CoreRuntimeException("Unknown microflow action: " + other)
  }
}

object CoreMicroflowActionFactory {
  /**
   * A HashSet keeps no order.
   */
  val actionClasses: util.Set[Class[_ <: ModelMicroflowAction]] = new util.HashSet[Class[_ <: ModelMicroflowAction]](util.Arrays.asList(
    classOf[ModelChangeAction], classOf[ModelMicroflowCallAction], classOf[ModelJavaActionCallAction]))
}
