/*
 * A microflow step that turns the object held in a named variable into a download. It declares
 * that variable as its input and showFileInBrowser as a constant, and on execute it adds a
 * DownloadFileFeedback for that object to the microflow's context.
 */
package com.dravivo

import com.dravivo.modules.microflowengine.MicroflowUtil
import com.dravivo.modules.microflowengine.actions.MicroflowAction
import com.dravivo.modules.microflowengine.microflow.Microflow
import com.dravivo.systemwideinterfaces.core.IDravivoObject

import scala.collection.JavaConverters._

class DownloadFileAction(inputVariableName: String, showFileInBrowser: java.lang.Boolean) extends MicroflowAction {

    override def getName: String = "DownloadFile"

    override def getInputConstants: java.util.Map[String, AnyRef] =
        Map[String, AnyRef](
            "showFileInBrowser" -> showFileInBrowser
        ).asJava

    override def getInputVariableNames: java.util.Set[String] = Set(
        inputVariableName
    ).asJava

    def addFileFeedback(microflow: Microflow): Unit = {
        val context = microflow.getContext
        // The variable is read at execute time, so it holds whatever value the microflow has given
        // it by then.
        val dravivoObject: IDravivoObject = MicroflowUtil.translateVariableValueToObj(microflow.getVariable(inputVariableName))
        context.addFeedback(new DownloadFileFeedback(context, dravivoObject, showFileInBrowser))
    }

    override def execute(microflow: Microflow): Unit = addFileFeedback(microflow)
}
