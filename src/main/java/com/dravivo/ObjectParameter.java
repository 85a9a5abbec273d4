/*
 * Supplies the choices and the access check for a report parameter that refers to stored objects.
 * initialize builds an XPath query once, from the attribute's default value and the string
 * criteria that match the parameter keys. Each other public method calls initialize first and
 * reuses that query. getObjectOptions runs the query and maps object ids to display names,
 * isIdAccessible asks whether one id is among the query's results, and createIdRequest returns a
 * request for all matching ids.
 */
package com.dravivo;

import com.dravivo.core.CoreException;
import com.dravivo.core.component.ICore;
import com.dravivo.logging.ILogManager;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataColumnSchema;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataRow;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataTable;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema;
import com.dravivo.systemwideinterfaces.connectionbus.requests.ISortExpression;
import com.dravivo.systemwideinterfaces.connectionbus.requests.ResultType;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IXPathTextGetRequest;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.UserException;
import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumValue;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class ObjectParameter extends AbstractParameter
{
  /**
   * Built by initialize only when the default value is non-empty; otherwise it stays null.
   */
  private String xpathQuery;
  /**
   * Set while the query is built when no criterion matched or there are no criteria.
   */
  private boolean unconstrained;
  private boolean initialized;
  private boolean queryApplicable;
  private final IContext context;
  private final ICore core;
  private final ILogManager logManager;
  private final Entity entity;

  public ObjectParameter(IContext context, ICore core, Attribute definition, Set<String> keys, Entity entity, ILogManager logManager)
  {
    super(definition, keys);
    this.context = context;
    this.core = core;
    this.entity = entity;
    this.logManager = logManager;
  }

  public void initialize()
  {
    if (this.initialized)
    {
      return;
    }
    // A null or empty default value leaves queryApplicable false and builds no query, but still
    // marks the parameter initialized.
    if ((this.definition.getDefaultValue() != null) && (!this.definition.getDefaultValue().equals("")))
    {
      this.xpathQuery = buildXPathQuery().toString();
      this.queryApplicable = true;
    }
    this.initialized = true;
  }

  public HashMap<String, String> getObjectOptions()
    throws CoreException
  {
    HashMap options = null;
    initialize();

    // Returns null, not an empty map, when there is no query, no alias for the attribute, no rows
    // or columns, or no column for the alias, so callers must check for null.
    if (!this.queryApplicable)
    {
      return null;
    }

    // The alias names the column that holds each object's display value, and it is also the sort
    // attribute.
    String nameAttr = this.entity.getAlias(this.definition.getName());
    if (nameAttr == null)
    {
      return null;
    }
    IXPathTextGetRequest textGetRequest = this.core.createXPathTextGetRequest();
    textGetRequest.setQuery(this.xpathQuery);
    textGetRequest.setResultType(ResultType.RAW);

    IRetrievalSchema retrievalSchema = this.core.createRetrievalSchema();
    textGetRequest.setRetrievalSchema(retrievalSchema);
    textGetRequest.setSecurityDisabled(true);
    retrievalSchema.setAssociationDepth(-1);

    // Sorting ascending on the alias column sets the order of the returned LinkedHashMap.
    retrievalSchema.addSortExpression(nameAttr, 
      ISortExpression.SortDirection.ASC);

    IDataTable dataTable = 
      this.core.retrieveOQLDataTable(this.context, textGetRequest);

    if ((dataTable.getRowCount() <= 0) || (dataTable.getSchema().getColumnCount() <= 0))
    {
      return null;
    }
    IDataColumnSchema dataColumnSchema = dataTable.getSchema().getColumnSchema(nameAttr);
    if (dataColumnSchema != null)
    {
      int nameIndex = dataColumnSchema.getIndex();
      options = new LinkedHashMap();

      IMetaPrimitive metaPrimitive = dataColumnSchema.getMetaPrimitive();
      IMetaPrimitive.PrimitiveType primitiveType = metaPrimitive == null ? null : metaPrimitive.getType();
      // Enum columns are shown as translated captions; all other values are shown with toString.
      boolean isEnum = primitiveType == null ? false : primitiveType.equals(IMetaPrimitive.PrimitiveType.Enum);
      Iterator i = dataTable.iterator();
      while (i.hasNext())
      {
        IDataRow dataRow = (IDataRow)i.next();
        Object o = dataRow.getValue(this.context, nameIndex);
        // Rows with a null display value are left out.
        if (o != null)
        {
          if (isEnum)
          {
            String captionKey = getEnumCaptionKey(metaPrimitive, o.toString());
            o = this.core.getInternationalizedString(this.context, captionKey, new Object[0]);
          }
          // Column 0 is read as the object's identifier, and its long value as decimal text
          // becomes the map key.
          IDravivoIdentifier id = (IDravivoIdentifier)dataRow.getValue(this.context, 0);
          options.put(id.toLong() + "", o.toString());
        }
      }
    }
    return options;
  }

  public boolean isIdAccessible(long id)
    throws UserException
  {
    initialize();

    IDataTable dataTable;
    try
    {
      // Example: with query //X the text becomes //X[id=42]/id, which returns a row only if object
      // 42 is among the query's results.
      StringBuilder query = new StringBuilder(this.xpathQuery);
      query.append("[id=");
      query.append(id);
      query.append("]/id");

      IXPathTextGetRequest textGetRequest = this.core.createXPathTextGetRequest();
      textGetRequest.setQuery(query.toString());
      textGetRequest.setResultType(ResultType.RAW);

      IRetrievalSchema retrievalSchema = this.core.createRetrievalSchema();
      textGetRequest.setRetrievalSchema(retrievalSchema);
      textGetRequest.setSecurityDisabled(true);
      retrievalSchema.setAssociationDepth(-1);

      dataTable = this.core.retrieveOQLDataTable(this.context, textGetRequest);
    } catch (CoreException e) {
      this.logManager.getLogNode("Reporting").error("Cannot determine security rights for report object parameter.", e);
      throw new UserException(
        com.dravivo.systemwideinterfaces.core.UserException.ExceptionCategory.Custom, 
        "Cannot determine security rights for report object parameter.");
    }

    return dataTable.getRowCount() > 0;
  }

  public IXPathTextGetRequest createIdRequest()
  {
    initialize();

    // Only the query is set on this request; the result type and retrieval schema are left to the
    // caller.
    StringBuilder query = new StringBuilder(this.xpathQuery);
    query.append("/id");

    IXPathTextGetRequest request = this.core.createXPathTextGetRequest();
    request.setQuery(query.toString());
    return request;
  }

  private StringBuilder buildXPathQuery()
  {
    // Stays null until a matching criterion appears, which is how an unconstrained query is
    // detected.
    StringBuilder constraintBuilder = null;
    if (this.definition.getCriteria() != null)
    {
      for (Criterion criterion : this.definition.getCriteria())
      {
        if (criterion.matches(this.keys))
        {
          if ((criterion instanceof StringCriterion))
          {
            StringCriterion stringCriterion = (StringCriterion)criterion;
            if (constraintBuilder == null)
            {
              constraintBuilder = new StringBuilder();
            }
            // Criterion values are appended directly, one after another, with nothing between
            // them.
            constraintBuilder.append(stringCriterion.getValue());
          }
          else
          {
            throw new DravivoRuntimeException("Invalid constraint for object parameter type: " + criterion);
          }
        }
      }
      if (constraintBuilder == null)
      {
        this.unconstrained = true;
      }
    }
    else
    {
      this.unconstrained = true;
    }

    StringBuilder result = new StringBuilder();
    // The default value forms the path after //, so default X with constraint [a] gives //X[a].
    result.append("//");
    result.append(this.definition.getDefaultValue());
    if (constraintBuilder != null)
    {
      result.append(constraintBuilder);
    }
    return result;
  }

  private String getEnumCaptionKey(IMetaPrimitive primitive, String enumValue)
  {
    // Falls back to the raw value when there is no value, no enum list, or no identifier match.
    if ((enumValue == null) || (primitive.getEnumValues() == null))
    {
      return enumValue;
    }
    for (IMetaEnumValue metaEnumValue : (Collection<IMetaEnumValue>) (Collection) primitive.getEnumValues())
    {
      if (enumValue.equals(metaEnumValue.getIdentifier()))
      {
        return metaEnumValue.getI18NCaptionKey();
      }
    }
    return enumValue;
  }

  /**
   * Meaningful only after initialize has built a query; before that, or with an empty default
   * value, it is false.
   */
  public boolean isUnconstrained()
  {
    return this.unconstrained;
  }

  public boolean isQueryApplicable()
  {
    return this.queryApplicable;
  }
}
