package com.dravivo.systemwideinterfaces.core;

/** One member (attribute or association) of an object. */
public interface IDravivoObjectMember<T> {
  enum MemberValueState {
    NOT_SET, SET
  }

  String getName();

  T getValue(IContext context);

  /** Sets the value; fromClient marks a value typed by the user, which is validated as such. */
  void setValue(IContext context, Object value, boolean fromClient);

  boolean hasReadAccess(IContext context);

  boolean hasWriteAccess(IContext context);

  MemberValueState getMemberValueState(IContext context);

  String parseValueToString(IContext context);
}
