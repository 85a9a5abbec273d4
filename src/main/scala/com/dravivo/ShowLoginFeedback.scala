/*
 * Feedback requesting the login screen; it only sets the SHOW_LOGIN type on the base Feedback.
 */
package com.dravivo

import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.systemwideinterfaces.core.IFeedback.Type
import com.dravivo.systemwideinterfaces.core.Feedback

class ShowLoginFeedback(context: IContext) extends Feedback(context) {

  feedbackType = Type.SHOW_LOGIN
}
