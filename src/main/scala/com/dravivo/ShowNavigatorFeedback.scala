/*
 * Feedback requesting that the navigator be shown; it only sets the SHOW_NAVIGATOR type on the
 * base Feedback.
 */
package com.dravivo

import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.systemwideinterfaces.core.IFeedback.Type
import com.dravivo.systemwideinterfaces.core.Feedback

class ShowNavigatorFeedback(context: IContext) extends Feedback(context) {

  feedbackType = Type.SHOW_NAVIGATOR
}
