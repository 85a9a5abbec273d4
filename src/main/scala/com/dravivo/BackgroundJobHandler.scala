/*
 * Polls the current session's background job with the requested async id. Once the job's future is
 * done, the job's feedback and data validations are copied into the context, any returned objects
 * are registered as client roots, and the job is dropped from the action manager. The reply wraps
 * a "finished" flag, plus status 200 when results were collected, in a "response" map.
 */
package com.dravivo

import com.dravivo.ClientKeys._
import com.dravivo.core.actionmanagement.ActionManager
import com.dravivo.systemwideinterfaces.core.BackgroundJob
import com.dravivo.systemwideinterfaces.core.IDravivoObject
import org.json.JSONObject

import java.util.{Map => JMap}
import java.lang.{Boolean => JBool}
import java.util.{List => JList}
import scala.collection.JavaConverters._

class BackgroundJobHandler(actionManager: ActionManager) extends ClientAction {

  setActionName(backgroundJobName)

  def execute(json: JSONObject): JMap[String, AnyRef] = {

    def addJobResultsToContext(job: BackgroundJob): Unit = {
      val context = readContext

      job.jobContext.getFeedbackList.asScala.foreach(context.addFeedback)
      job.jobContext.getDataValidationList.asScala.foreach(context.addDataValidation)

      // The caller checks isDone first, so get returns at once; a failed job rethrows here, and
      // the finally block still removes it.
      val result = job.future.get()
      result match {
        // Element types are erased, so only the first element of a non-empty list is tested for
        // IDravivoObject.
        case results: JList[IDravivoObject @unchecked] if results.size > 0 && results.get(0).isInstanceOf[IDravivoObject] =>
          results.asScala.foreach { obj =>
            context.getSession.addToClientRoots(obj.getId)
          }
        case result: IDravivoObject =>
          context.getSession.addToClientRoots(result.getId)
        case _ =>
      }
    }

    val asyncId = json.getLong(asyncIdKey)
    val jobOption = actionManager.getBackgroundJobs(readContext.getSession.getId).asScala.find(_.asyncId == asyncId)
    val response = jobOption match {
      case Some(job) if job.future.isDone =>
        try {
          addJobResultsToContext(job)
        } finally {
          actionManager.removeBackgroundJob(readContext.getSession.getId, job)
        }
        Map[String, AnyRef](statusKey -> Integer.valueOf(200), "finished" -> JBool.TRUE)
      case Some(_) =>
        Map[String, AnyRef]("finished" -> JBool.FALSE)
      // An unknown async id, for example one removed by an earlier poll, is reported as finished.
      case None =>
        Map[String, AnyRef]("finished" -> JBool.TRUE)
    }

    Map[String, AnyRef]("response" -> response).asJava
  }
}
