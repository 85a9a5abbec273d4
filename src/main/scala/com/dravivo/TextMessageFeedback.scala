/*
 * Text message feedback aimed at the system. The message type, content and blocking flag live in
 * params under fixed keys, with typed getters and setters over them. New instances default to an
 * INFO message with empty content that does not block. Equality is by identity, and the hash is
 * per class.
 */
package com.dravivo

import com.dravivo.systemwideinterfaces.core.IFeedback.MessageType
import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.systemwideinterfaces.core.IFeedback.Type
import com.dravivo.systemwideinterfaces.core.{IFeedback, Feedback}

class TextMessageFeedback(context: IContext) extends Feedback(context) {
  def getTypeKey: String = {
    typeKey
  }

  def getContentKey: String = {
    contentKey
  }

  def getBlockKey: String = {
    blockKey
  }

  final def getMessageType: IFeedback.MessageType = {
    return params.get(getTypeKey).asInstanceOf[IFeedback.MessageType]
  }

  final def getMessageContent: String = {
    return params.get(getContentKey).asInstanceOf[String]
  }

  /**
   * Unboxes the stored flag; the default and setMessageBlock always store a Boolean there.
   */
  final def isMessageBlock: Boolean = {
    return params.get(getBlockKey).asInstanceOf[Boolean]
  }

  final def setMessageType(messageType: IFeedback.MessageType) {
    params.put(getTypeKey, messageType)
  }

  final def setMessageContent(messageContent: String) {
    params.put(getContentKey, messageContent)
  }

  final def setMessageBlock(messageBlock: Boolean) {
    params.put(getBlockKey, messageBlock)
  }

  override def hashCode: Int = {
    return getClass.hashCode
  }

  override def equals(obj: Any): Boolean = {
    return this eq obj.asInstanceOf[AnyRef]
  }

  private val typeKey: String = "MessageType"
  private val contentKey: String = "MessageContent"
  private val blockKey: String = "MessageBlock"

  {
    // Must stay after the key fields: the class body initializes top to bottom, so placed earlier,
    // the getters would return null keys.
    feedbackType = Type.TEXT_MESSAGE
    targetType = IFeedback.TargetType.SYSTEM
    params.put(getTypeKey, MessageType.INFO)
    params.put(getContentKey, "")
    params.put(getBlockKey, false)
  }
}
