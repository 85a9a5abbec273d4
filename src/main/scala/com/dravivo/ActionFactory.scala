package com.dravivo

import java.{util => ju}
import java.util.concurrent.Future

import com.dravivo.core.CoreRuntimeException
import com.dravivo.core.actionmanagement.{ActionRegistry, CoreAction}
import com.dravivo.core.component.LocalComponent
import com.dravivo.model.microflows.ModelMicroflow
import com.dravivo.modules.microflowengine.{MicroflowCoreAction, MicroflowDataType}
import com.dravivo.systemwideinterfaces.core.{IContext, IDataType, IDravivoIdentifier, IDravivoObject}
import org.apache.commons.lang3.reflect.ConstructorUtils

import scala.collection.JavaConverters._
import scala.collection.mutable

/**
 * Creates the core actions that run microflows and Java actions by name, and runs them (ICore.execute,
 * executeAsync). A name is a microflow's qualified name, else a Java action's (see
 * ActionRegistry.getJavaActionClass). A microflow takes its arguments by parameter name, or in a list:
 * each parameter then takes the first argument left that fits its type. A Java action's constructor
 * takes the arguments of a list as they are (the context first); from a map it takes the context and
 * then the map's values.
 */
class ActionFactory(component: LocalComponent, registry: ActionRegistry) {

  def execute[R](context: IContext, name: String, params: Seq[AnyRef]): R =
    component.actionManager.execute(createAction(context, name, params)).asInstanceOf[R]

  def execute[R](context: IContext, name: String, params: ju.Map[String, AnyRef]): R =
    component.actionManager.execute(createAction(context, name, params)).asInstanceOf[R]

  /** Runs the action in the background as the session's job with this async id. */
  def executeAsync(context: IContext, name: String, asyncId: Long, params: Seq[AnyRef]): Future[AnyRef] =
    component.actionManager.executeWithAsyncId(createAction(context, name, params), asyncId)

  def executeAsync(context: IContext, name: String, asyncId: Long, params: ju.Map[String, AnyRef]): Future[AnyRef] =
    component.actionManager.executeWithAsyncId(createAction(context, name, params), asyncId)

  def createAction(context: IContext, name: String, params: Seq[AnyRef]): CoreAction[AnyRef] = microflow(name) match {
    case null => createJavaAction(context, name, params)
    case model => new MicroflowCoreAction(component, context, model, arguments(model, params))
  }

  def createAction(context: IContext, name: String, params: ju.Map[String, AnyRef]): CoreAction[AnyRef] = microflow(name) match {
    case null => createJavaAction(context, name, context +: params.values.asScala.toSeq)
    case model => new MicroflowCoreAction(component, context, model, params)
  }

  /** A Java action made with these constructor arguments. */
  def createJavaAction(context: IContext, name: String, params: Seq[AnyRef]): CoreAction[AnyRef] = {
    val cls = registry.getJavaActionClass(name)
    if (cls == null) throw new CoreRuntimeException("There is no microflow or Java action named '" + name + "'.")
    ConstructorUtils.invokeConstructor(cls, params: _*).asInstanceOf[CoreAction[AnyRef]]
  }

  /** The result type of a microflow. */
  def getReturnType(name: String): IDataType = microflow(name) match {
    case null => throw new CoreRuntimeException("There is no microflow named '" + name + "'.")
    case model => createDataType(model.getReturnType)
  }

  def createDataType(typeName: String): IDataType = new MicroflowDataType(component, typeName)

  private def microflow(name: String): ModelMicroflow = component.store.getMicroflows().get(name)

  private def arguments(model: ModelMicroflow, params: Seq[AnyRef]): ju.Map[String, AnyRef] = {
    val remaining = mutable.ArrayBuffer[AnyRef](params: _*)
    val values = new ju.HashMap[String, AnyRef]()
    for (parameter <- component.microflowEngine.getParameters(model)) {
      val index = remaining.indexWhere(fits(new MicroflowDataType(component, parameter.getType), _))
      if (index >= 0) values.put(parameter.getName, remaining.remove(index))
    }
    values
  }

  private def fits(dataType: MicroflowDataType, value: AnyRef): Boolean = value match {
    case null => true
    case _: ju.Collection[_] => dataType.isList
    case obj: IDravivoObject => !dataType.isList && dataType.isDravivoObject && component.core.isSubClassOf(dataType.getObjectType, obj.getType)
    case id: IDravivoIdentifier => !dataType.isList && dataType.isDravivoObject && component.core.isSubClassOf(dataType.getObjectType, id.getObjectType)
    case _ => !dataType.isDravivoObject
  }
}
