package com.dravivo.core.objectmanagement.member

import com.dravivo.core.objectmanagement.{DataValidationInfo, DravivoObject}
import com.dravivo.systemwideinterfaces.core.IDravivoObjectMember.MemberValueState
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoObjectMember, UserException}

/**
 * A member of an object. It keeps its value, whether it was ever set and whether it changed since
 * the object was last committed. Values from the client are checked against the member's type; a
 * wrong one fails with a data validation UserException naming the member.
 */
abstract class DravivoObjectMember[T](val owner: DravivoObject, name: String) extends IDravivoObjectMember[T] {
  protected var value: T = defaultValue
  private var state = MemberValueState.NOT_SET
  private var changed = false

  protected def defaultValue: T

  /** The member's value for a value given by code or by the client (then often a string). */
  protected def convert(context: IContext, raw: AnyRef): T

  override def getName: String = name

  override def getValue(context: IContext): T = value

  override def setValue(context: IContext, raw: Object, fromClient: Boolean): Unit = {
    if (fromClient && !hasWriteAccess(context))
      throw new UserException(UserException.ExceptionCategory.Security,
        "No write access to member '" + name + "' of " + owner.getType + ".")
    val converted =
      try convert(context, raw)
      catch {
        case e: IllegalArgumentException =>
          val info = new DataValidationInfo(owner.getId.toLong)
          info.addErrorField(name, e.getMessage)
          throw new UserException(e.getMessage, info)
      }
    assign(converted)
  }

  /** Sets the value as code does (no access check). */
  def set(context: IContext, raw: AnyRef): Unit = setValue(context, raw, false)

  protected def assign(newValue: T): Unit = {
    if (newValue != value) changed = true
    value = newValue
    state = MemberValueState.SET
  }

  /** The member's value for a value read from the database. */
  protected def fromStored(stored: AnyRef): T = convert(null, stored)

  /** Sets the value read from the database: the member is then unchanged. */
  def load(stored: AnyRef): Unit = {
    value = if (stored == null) defaultValue else fromStored(stored)
    state = MemberValueState.SET
    changed = false
  }

  override def hasReadAccess(context: IContext): Boolean = owner.hasReadAccess(context, name)

  override def hasWriteAccess(context: IContext): Boolean = owner.hasWriteAccess(context, name)

  override def getMemberValueState(context: IContext): MemberValueState = state

  override def parseValueToString(context: IContext): String = if (value == null) "" else value.toString

  def isChanged: Boolean = changed

  /** After a commit the current value is the stored one. */
  def markCommitted(): Unit = changed = false

  override def toString: String = name + "=" + parseValueToString(null)
}
