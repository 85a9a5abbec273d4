/*
 * Builds a query that asks for the next value of an AutoNumber attribute by selecting the
 * nextvalue function over that attribute from the entity that owns it. Any other attribute type is
 * rejected with a runtime exception whose message names the entity, the attribute and its actual
 * type.
 */
package com.dravivo;

import com.dravivo.connectionbus.retrieve.query.oql.ExtendedFunction;
import com.dravivo.connectionbus.retrieve.query.oql.FromClause;
import com.dravivo.connectionbus.retrieve.query.oql.FromClauseElement;
import com.dravivo.connectionbus.retrieve.query.oql.FromLocation;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumn;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumns;
import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.connectionbus.retrieve.query.oql.SelectorLocation;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

import scala.Predef$;
import scala.StringContext;

public final class AutoNumberQueryBuilder {
  /**
   * Single shared instance; the constructor is private, so callers go through this field.
   */
  public static AutoNumberQueryBuilder MODULE$ = new AutoNumberQueryBuilder();

  /**
   * Builds "SELECT nextvalue(attribute) FROM Entity".
   */
  public SelectQuery nextValueQuery(IMetaPrimitive primitive) {
    // The type check comes first, so no query is built for an attribute that is not AutoNumber.
    if (IMetaPrimitive.PrimitiveType.AutoNumber.equals(primitive.getType())) {
      SelectQuery query = new SelectQuery();

      ExtendedFunction nextValueFunction = new ExtendedFunction("nextvalue");
      nextValueFunction.addItem(new SelectorLocation(primitive.getName()));
      query.setSelectColumns(new SelectColumns(new SelectColumn[] {nextValueFunction}));

      // The FROM target is the parent object's name; the attribute's own name appears only inside
      // the function.
      IMetaObject object = primitive.getParent();
      FromLocation entity = new FromLocation(object.getName());
      query.setFrom(new FromClause(new FromClauseElement[] {entity}));

      return query;
    } else {
      // For example, entity Order and attribute Code give "The attribute Order . Code is of type
      // <type> , so the next value ...", with spaces around the dot and before the comma.
      throw new DravivoRuntimeException(new StringBuilder().append(new StringContext(Predef$.MODULE$.wrapRefArray(new String[] {"The attribute ", " "})).s(Predef$.MODULE$.genericWrapArray(new Object[] {primitive.getParent()
          .getName()}))).append(new StringContext(Predef$.MODULE$.wrapRefArray(new String[] {". ", " is of type ", " "})).s(Predef$.MODULE$.genericWrapArray(new Object[] {
          primitive.getName(), primitive.getType()}))).append(", so the next value cannot be retrieved because it isn't of type AutoNumber.").toString());

    }
  }

  private AutoNumberQueryBuilder() {
    // Only instance
  }
}
