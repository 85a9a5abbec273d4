/*
 * A Scala predicate that is true when a meta object is persistable. The Boolean from isPersistable
 * is unboxed by Boolean2boolean, and apply boxes it again for the generic Object result.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;

import scala.Predef$;
import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

public final class PersistableObjectFilter extends AbstractFunction1<IMetaObject, Object> implements Serializable {
    public final boolean isPersistableObject(IMetaObject metaObject) {
        return Predef$.MODULE$.Boolean2boolean(metaObject.isPersistable());
    }

    public final Object apply(IMetaObject metaObject) {
        return BoxesRunTime.boxToBoolean(this.isPersistableObject(metaObject));
    }
}
