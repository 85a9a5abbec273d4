/*
 * Predicate that RetrievalSchemaUtil passes to exists over a schema's primitive names. A name
 * matches when the meta object's primitive of that name is virtual, and apply boxes the result
 * because the function returns Object.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

public final class VirtualPrimitiveCheck
    extends AbstractFunction1<String, Object>
    implements Serializable {
    private static final long serialVersionUID = 0;

    public VirtualPrimitiveCheck(IMetaObject metaObject) {
      this.metaObject = metaObject;
    }

    public final boolean isVirtualPrimitive(String name) {
        return metaObject.getMetaPrimitive(name).isVirtual();
    }

  private final IMetaObject metaObject;

  @Override
  public Object apply(String name) {
      return BoxesRunTime.boxToBoolean(isVirtualPrimitive(name));
  }
}
