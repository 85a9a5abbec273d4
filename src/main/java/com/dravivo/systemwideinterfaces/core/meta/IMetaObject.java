package com.dravivo.systemwideinterfaces.core.meta;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import com.dravivo.systemwideinterfaces.core.IContext;

/** An entity of the domain model as the runtime sees it. */
public interface IMetaObject {
  String getName();

  UUID getModelGUID();

  IMetaObject getSuperObject();

  List<? extends IMetaObject> getSuperObjects();

  List<? extends IMetaObject> getSubObjects();

  IMetaPrimitive getMetaPrimitive(String name);

  Collection<? extends IMetaPrimitive> getMetaPrimitives();

  Collection<? extends IMetaPrimitive> getNonVirtualDeclaredMetaPrimitives();

  IMetaAssociation getMetaAssociationParent(String name);

  IMetaAssociation getMetaAssociationChild(String name);

  Collection<? extends IMetaAssociation> getMetaAssociationsParent();

  Collection<? extends IMetaAssociation> getDeclaredMetaAssociationsParent();

  Collection<? extends IMetaAssociation> getMetaAssociationsChild();

  List<? extends IMetaObjectAccess> getMetaObjectAccessesWithoutXPath(IContext context);

  boolean hasMetaDataAccess(IContext context);

  boolean isFileDocument();

  boolean hasOwnerAttr();

  boolean hasChangedByAttr();

  Boolean isPersistable();
}
