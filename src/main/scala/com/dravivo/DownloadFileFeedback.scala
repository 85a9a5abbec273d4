/*
 * Tells the system to deliver a file. The file object is stored under "FileDocument", and "Target"
 * is set to "window" when the file should open in a separate window or to "internal" otherwise.
 */
package com.dravivo

import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.systemwideinterfaces.core.IFeedback.Type
import com.dravivo.systemwideinterfaces.core.{IDravivoObject, IFeedback, Feedback}

class DownloadFileFeedback(context: IContext, fileDocument: IDravivoObject, openInWindow: Boolean) extends Feedback(context) {

  feedbackType = Type.DOWNLOAD_FILE
  targetType = IFeedback.TargetType.SYSTEM

  params.put("FileDocument", fileDocument)
  params.put("Target", if (openInWindow) "window" else "internal")
}
