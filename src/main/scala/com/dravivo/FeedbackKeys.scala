package com.dravivo

import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier

/** The argument keys of the feedback sent to the client, and the defaults of OpenFormFeedback's optional arguments. */
object FeedbackKeys {
  val getPageNameKey = "form"
  val getModuleKey = "module"
  val getTargetKey = "target"
  val getObjectIdKey = "guid"
  val objectIdKey = getObjectIdKey
  val getObjectTypeKey = "objectType"
  val getContentKey = "caption"
  val getWidthKey = "width"
  val getHeightKey = "height"
  val getAllowedFlagKey = "resizable"

  def defaultArg4: IDravivoIdentifier = null
  def defaultArg5: String = null
  def defaultArg6: Integer = null
  def defaultArg7: Integer = null
  def defaultArg8: java.lang.Boolean = null
}
