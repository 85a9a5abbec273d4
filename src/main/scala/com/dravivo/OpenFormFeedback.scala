/*
 * Asks the client to open a page. It always records the page name, the module derived from it and
 * the target. The object id and type, caption, width, height and allowed flag are added only when
 * each is non-null, so a missing key means that value was not supplied. Equality is by identity.
 */
package com.dravivo

import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.systemwideinterfaces.core.IFeedback.Type
import com.dravivo.systemwideinterfaces.core.{IFeedback, IDravivoIdentifier, Feedback}

class OpenFormFeedback(context: IContext, pageName: String, target: IFeedback.FormTarget, pageObjectId: IDravivoIdentifier, caption: String, width: Integer, height: Integer, allowed: java.lang.Boolean) extends Feedback(context) {

  feedbackType = Type.OPEN_FORM
  params.put(FeedbackKeys.getPageNameKey, pageName)
  val fileSeparator = context.getSession.getComponent.core.getConfiguration.getFileSeparator
  // The module is the text before the first dot, with file separators turned into dots. For
  // example, separator "/" and "Sales/Orders.Edit" give "Sales.Orders"; a name with no dot is used
  // whole.
  params.put(FeedbackKeys.getModuleKey, pageName.split('.')(0).replace(fileSeparator, "."))
  params.put(FeedbackKeys.getTargetKey, target)
  if (pageObjectId != null) {
    params.put(FeedbackKeys.getObjectIdKey, String.valueOf(pageObjectId.toLong))
    params.put(FeedbackKeys.getObjectTypeKey, pageObjectId.getObjectType)
  }
  if (caption != null) {
    params.put(FeedbackKeys.getContentKey, caption)
  }
  if (width != null) {
    params.put(FeedbackKeys.getWidthKey, width)
  }
  if (height != null) {
    params.put(FeedbackKeys.getHeightKey, height)
  }
  if (allowed != null) {
    params.put(FeedbackKeys.getAllowedFlagKey, allowed)
  }

  override def hashCode: Int = getClass.hashCode

  override def equals(obj: Any): Boolean = this eq obj.asInstanceOf[AnyRef]
}
