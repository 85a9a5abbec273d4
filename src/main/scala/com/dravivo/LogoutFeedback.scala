/*
 * Logout feedback: it only sets the LOGOUT type on the base Feedback, leaving the target and
 * parameters untouched.
 */
package com.dravivo

import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.systemwideinterfaces.core.IFeedback.Type
import com.dravivo.systemwideinterfaces.core.Feedback

class LogoutFeedback(context: IContext) extends Feedback(context) {

  feedbackType = Type.LOGOUT
}
