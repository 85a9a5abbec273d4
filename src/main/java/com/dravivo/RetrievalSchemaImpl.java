/*
 * Holds the settings for one retrieval: paging (offset, amount, fetch size), sort order,
 * association depth with nested per-association schemas, member names, meta objects, aggregate row
 * definitions and a distinct flag. Mutators append to or replace these fields, and getters hand
 * back the live collections. copyFrom overwrites the fields from another schema and copies nested
 * association schemas recursively.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.requests.AggregateFunction;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IMetaAssociationSchema;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema;
import com.dravivo.systemwideinterfaces.connectionbus.requests.ISortExpression;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

public class RetrievalSchemaImpl implements IRetrievalSchema
{
  private long offset;
  private long amount;
  private int fetchSize;

  /**
   * Kept in the order added; createSortExpression, addSortExpression and addSortExpressions all
   * append.
   */
  private List<ISortExpression> sortExpressions = new ArrayList<ISortExpression>();

  private int associationDepth;
  private boolean useOnlyDeclaredMembers;

  /**
   * Stays null until the first addMetaObject call, so getMetaObjects can return null.
   */
  private List<IMetaObject> metaObjects;

  private String metaObjectName;

  private List<IMetaAssociationSchema> metaAssociationSchemas = new ArrayList<IMetaAssociationSchema>();
  /**
   * A set, so a repeated member name is stored once and insertion order is not kept.
   */
  private Collection<String> metaPrimitiveNames = new HashSet<String>();

  /**
   * Each map iterates its keys in insertion order, as LinkedHashMap does.
   */
  private List<LinkedHashMap<String,AggregateFunction>> aggregateRowDefinitions = new ArrayList<LinkedHashMap<String,AggregateFunction>>();

  private boolean distinct;

  @Override
  public long getOffset() {
    return offset;
  }

  public void setOffset(long offset) {
    this.offset = offset;
  }

  @Override
  public long getAmount() {
    return amount;
  }

  public void setAmount(long amount) {
    this.amount = amount;
  }

  public void addSortExpressions(ISortExpression... exps)
  {
    for (ISortExpression ise : exps) {
      sortExpressions.add(ise);
    }
  }

  /**
   * Returns the appended expression so the caller can still change its member or direction in
   * place.
   */
  public SortExpressionImpl createSortExpression(String memberName, ISortExpression.SortDirection direction)
  {
    SortExpressionImpl se = new SortExpressionImpl(memberName, direction);
    sortExpressions.add(se);
    return se;
  }

  @Override
  public List<ISortExpression> getSortExpressions() {
    return sortExpressions;
  }

  /**
   * Removes only the first entry equal to se, as List.remove(Object) does.
   */
  public void removeSortExpression(ISortExpression se)
  {
    sortExpressions.remove(se);
  }

  public void clearSortExpressions()
  {
    sortExpressions.clear();
  }

  @Override
  public int getAssociationDepth() {
    return associationDepth;
  }

  @Override
  public void setAssociationDepth(int associationDepth) {
    this.associationDepth = associationDepth;
  }

  public void addMetaAssociationSchema(IMetaAssociationSchema schema) {
    metaAssociationSchemas.add(schema);
  }

  @Override
  public List<? extends IMetaAssociationSchema> getMetaAssociationSchemas()
  {
    return metaAssociationSchemas;
  }

  public void addMetaPrimitiveName(String name) {
    metaPrimitiveNames.add(name);
  }

  public void addMetaPrimitiveNames(String... names)
  {
    for (String name : names) {
      metaPrimitiveNames.add(name);
    }
  }

  public void addAllMetaPrimitiveNames(List<String> list)
  {
       if (metaPrimitiveNames == null) metaPrimitiveNames = new HashSet<String>();

    // Duplicates in the list collapse into one entry in the set.
    for (int i = 0; i != list.size(); i++)
    {
      metaPrimitiveNames.add(list.get(i));
    }
  }

  public void clearMetaPrimitiveNames()
  {
    metaPrimitiveNames.clear();
  }

  @Override
  public Collection<String> getMetaPrimitiveNames() {
    return metaPrimitiveNames;
  }

  @Override
  public String getMetaObjectName()
  {
    return metaObjectName;
  }

  public void setMetaObjectName(String metaObjectName)
  {
    this.metaObjectName = metaObjectName;
  }

  @Override
  public boolean useOnlyDeclaredMembers()
  {
    return useOnlyDeclaredMembers;
  }

  public void setUseOnlyDeclaredMembers(boolean useOnlyDeclaredMembers)
  {
    this.useOnlyDeclaredMembers = useOnlyDeclaredMembers;
  }

  public void addMetaObject(IMetaObject metaObject)
  {
    if (metaObjects == null) metaObjects = new ArrayList<IMetaObject>();
    metaObjects.add(metaObject);
  }

  @Override
  public List<IMetaObject> getMetaObjects()
  {
    return metaObjects;
  }

  /**
   * Collections are rebuilt as new lists and sets, so later changes to the other schema's
   * collections do not show here. Their elements, including aggregate maps and sort expressions,
   * are shared. metaObjects is left unchanged when the other schema has none.
   */
  @Override
  public void copyFrom(IRetrievalSchema other)
  {
    offset = other.getOffset();
    amount = other.getAmount();
    fetchSize = other.getFetchSize();
    sortExpressions = new ArrayList<ISortExpression>(other.getSortExpressions());
    associationDepth = other.getAssociationDepth();
    useOnlyDeclaredMembers = other.useOnlyDeclaredMembers();

    if (other.getMetaObjects() != null) metaObjects = new ArrayList<IMetaObject>(other.getMetaObjects());

    metaObjectName = other.getMetaObjectName();

    metaAssociationSchemas = new ArrayList<IMetaAssociationSchema>(other.getMetaAssociationSchemas().size());
    for (IMetaAssociationSchema metaAssociationSchema : other.getMetaAssociationSchemas())
    {
      // Each association schema is rebuilt with its name and a recursively copied retrieval
      // schema, or null when it has none.
      IRetrievalSchema copy = null;
      if (metaAssociationSchema.getRetrievalSchema() != null)
      {
        copy = new RetrievalSchemaImpl();
        copy.copyFrom(metaAssociationSchema.getRetrievalSchema());
      }
      MetaAssociationSchemaImpl copiedMetaAssociationSchema = new MetaAssociationSchemaImpl(metaAssociationSchema.getMetaAssociationName(), copy);
      metaAssociationSchemas.add(copiedMetaAssociationSchema);
    }
    metaPrimitiveNames = new HashSet<String>(other.getMetaPrimitiveNames());
    aggregateRowDefinitions = new ArrayList<LinkedHashMap<String,AggregateFunction>>(other.getAggregateRowDefinitions());
    distinct = other.isDistinct();
  }

  @Override
  public int getFetchSize()
  {
    return fetchSize;
  }

  public void setFetchSize(int fetchSize)
  {
    this.fetchSize = fetchSize;
  }

  @Override
  public boolean isDistinct()
  {
    return distinct;
  }

  public void setDistinct(boolean distinct)
  {
    this.distinct = distinct;
  }

  public void addAggregateRowDefinition(
      LinkedHashMap<String, AggregateFunction> aggregateRowDefinition)
  {
    aggregateRowDefinitions.add(aggregateRowDefinition);
  }

  @Override
  public List<LinkedHashMap<String, AggregateFunction>> getAggregateRowDefinitions()
  {
    return aggregateRowDefinitions;
  }

  /**
   * Same as createSortExpression, returned as the interface type.
   */
  public ISortExpression addSortExpression(String memberName, ISortExpression.SortDirection direction)
  {
    return createSortExpression(memberName, direction);
  }
}
