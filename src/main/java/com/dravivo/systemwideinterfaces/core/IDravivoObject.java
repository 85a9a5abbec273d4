package com.dravivo.systemwideinterfaces.core;

import java.util.List;
import java.util.Map;

import com.dravivo.core.objectmanagement.member.DravivoObjectReference;
import com.dravivo.core.objectmanagement.member.DravivoObjectReferenceSet;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;

/** An object of an entity with its members (attributes and associations). */
public interface IDravivoObject {
  IDravivoIdentifier getId();

  String getType();

  IMetaObject getMetaObject();

  IDravivoObjectMember<?> getMember(IContext context, String memberName);

  Map<String, ? extends IDravivoObjectMember<?>> getMembers(IContext context);

  List<? extends IDravivoObjectMember<?>> getChangedMembers(IContext context);

  List<DravivoObjectReference> getReferences(IContext context);

  List<DravivoObjectReferenceSet> getReferenceSets(IContext context);

  <T> T getValue(IContext context, String memberName);

  void setValue(IContext context, String memberName, Object value);
}
