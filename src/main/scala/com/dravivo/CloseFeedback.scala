/*
 * Close-request feedback: sets the base Feedback's type to CLOSE and its target to the component,
 * and adds no parameters.
 */
package com.dravivo

import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.systemwideinterfaces.core.IFeedback.Type
import com.dravivo.systemwideinterfaces.core.{IFeedback, Feedback}

class CloseFeedback(context: IContext) extends Feedback(context) {

  targetType = IFeedback.TargetType.COMPONENT
  feedbackType = Type.CLOSE
}
