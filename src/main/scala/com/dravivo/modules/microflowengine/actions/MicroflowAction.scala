package com.dravivo.modules.microflowengine.actions

import java.util

import com.dravivo.modules.microflowengine.microflow.Microflow

/**
 * An action of a running microflow: what it is called, the constants it was made with and the
 * variables it reads, and what it does when the microflow reaches it.
 */
trait MicroflowAction {
  def getName(): String

  def getCaption(): String = getName()

  def getInputConstants(): util.Map[String, AnyRef] = util.Collections.emptyMap[String, AnyRef]()

  def getInputVariableNames(): util.Set[String] = util.Collections.emptySet[String]()

  def execute(microflow: Microflow): Any
}
