package com.dravivo.modules.microflowengine.microflow

import java.util

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.core.IContext

/** A running microflow: its name, the context it runs in and its variables. */
class Microflow(name: String, context: IContext, core: ICore) {
  private val scope = new MicroflowScope

  def getName(): String = name

  def getContext(): IContext = context

  def getCore(): ICore = core

  def getScope: MicroflowScope = scope

  /** The value of a variable; null when it is not set. */
  def getVariable(variableName: String): AnyRef = scope.getVariable(variableName)

  def getScopeVariables(): util.Map[String, AnyRef] = scope.getVariables
}

/** The variables of a running microflow, by name. */
class MicroflowScope {
  private val variables = new util.LinkedHashMap[String, AnyRef]()

  def getVariable(name: String): AnyRef = variables.get(name)

  def setVariable(name: String, value: AnyRef): Unit = variables.put(name, value)

  def getVariables: util.Map[String, AnyRef] = variables
}
