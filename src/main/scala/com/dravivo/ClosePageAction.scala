/*
 * Microflow action that closes the page by adding a CloseFeedback for the microflow's context.
 */
package com.dravivo

import com.dravivo.modules.microflowengine.actions.MicroflowAction
import com.dravivo.modules.microflowengine.microflow.Microflow

class ClosePageAction extends MicroflowAction {

  override def getName(): String = "ClosePage"

  def closePage(microflow: Microflow): Unit = {
    val context = microflow.getContext
    context.addFeedback(new CloseFeedback(context))
  }

  override def execute(microflow: Microflow): Unit = closePage(microflow)
}
