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

  def defaultObjectId: IDravivoIdentifier = null
  def defaultCaption: String = null
  def defaultWidth: Integer = null
  def defaultHeight: Integer = null
  def defaultResizable: java.lang.Boolean = null
}
