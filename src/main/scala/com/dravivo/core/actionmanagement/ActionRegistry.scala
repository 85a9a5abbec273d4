package com.dravivo.core.actionmanagement

import java.util.concurrent.ConcurrentHashMap

import com.dravivo.core.component.MxRuntime
import com.dravivo.model.microflows.ModelMicroflowAction
import com.dravivo.modules.microflowengine.actions.{CoreMicroflowActionFactory, MicroflowActionFactory}

/**
 * The actions the runtime knows: the microflow action factories the modules registered (with the
 * engine's own: change object, call microflow, call Java action) and the Java action classes by name.
 */
class ActionRegistry(runtime: MxRuntime) {
  runtime.registerMicroflowActionFactory(new CoreMicroflowActionFactory, CoreMicroflowActionFactory.actionClasses)

  private val javaActions = new ConcurrentHashMap[String, Class[_ <: CoreAction[_]]]()

  /** The factory registered for a model action's class or, failing that, for the nearest superclass; null when none is. */
  def getMicroflowActionFactory(actionClass: Class[_]): MicroflowActionFactory =
    Iterator.iterate[Class[_]](actionClass)(_.getSuperclass).takeWhile(c => c != null && classOf[ModelMicroflowAction].isAssignableFrom(c))
      .map(c => runtime.getMicroflowActionFactory(c.asSubclass(classOf[ModelMicroflowAction]))).find(_ != null).orNull

  /**
   * The Java action class of a name: "Module.Action" is the class module.actions.Action (the module's
   * name in lower case), any other name is the class name itself. Null when there is no such action.
   */
  def getJavaActionClass(name: String): Class[_ <: CoreAction[_]] = {
    val cached = javaActions.get(name)
    if (cached != null) return cached
    val parts = name.split('.')
    val className = if (parts.length == 2 && parts(0).nonEmpty && parts(0).head.isUpper) parts(0).toLowerCase + ".actions." + parts(1) else name
    val cls = try Class.forName(className, true, getClass.getClassLoader) catch { case _: ClassNotFoundException => return null }
    if (!classOf[CoreAction[_]].isAssignableFrom(cls)) return null
    javaActions.put(name, cls.asSubclass(classOf[CoreAction[_]]))
    javaActions.get(name)
  }
}
