/*
 * Holds retrieval settings only as declared getters, setters and adders; the sort entries it lists
 * are ISortExpression values and the association entries are IMetaAssociationSchema values, each
 * carrying its own nested IRetrievalSchema.
 */
package com.dravivo.systemwideinterfaces.connectionbus.requests;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;

/**
 * What a retrieval returns: the entity, which attributes, which associations (to what depth and with
 * which nested schema), sorting, paging, distinct rows and aggregate rows.
 */
public interface IRetrievalSchema {
  String getMetaObjectName();

  void setMetaObjectName(String name);

  /**
   * Returns IMetaObject values as a list, whereas the name above is a single String.
   */
  List<IMetaObject> getMetaObjects();

  boolean useOnlyDeclaredMembers();

  Collection<String> getMetaPrimitiveNames();

  void addMetaPrimitiveName(String name);

  void addAllMetaPrimitiveNames(List<String> names);

  void clearMetaPrimitiveNames();

  int getAssociationDepth();

  void setAssociationDepth(int depth);

  List<? extends IMetaAssociationSchema> getMetaAssociationSchemas();

  void addMetaAssociationSchema(IMetaAssociationSchema schema);

  List<ISortExpression> getSortExpressions();

  ISortExpression addSortExpression(String memberName, ISortExpression.SortDirection direction);

  long getOffset();

  void setOffset(long offset);

  long getAmount();

  void setAmount(long amount);

  int getFetchSize();

  boolean isDistinct();

  void setDistinct(boolean distinct);

  /**
   * Each definition is a LinkedHashMap, so its String keys keep the order they were put in, each
   * mapped to an AggregateFunction.
   */
  List<LinkedHashMap<String, AggregateFunction>> getAggregateRowDefinitions();

  void addAggregateRowDefinition(LinkedHashMap<String, AggregateFunction> definition);

  void copyFrom(IRetrievalSchema other);
}
