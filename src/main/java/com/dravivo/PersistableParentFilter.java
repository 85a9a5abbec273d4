/*
 * A Scala predicate that is true when the parent of an association, the meta object it belongs to,
 * is persistable. The Boolean is unboxed through Boolean2boolean and boxed again in apply.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.core.meta.IMetaAssociation;

import scala.Predef$;
import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

public final class PersistableParentFilter extends AbstractFunction1<IMetaAssociation, Object> implements Serializable {
    public final boolean isParentPersistable(IMetaAssociation association) {
        return Predef$.MODULE$.Boolean2boolean(association.getParent().isPersistable());
    }

    public final Object apply(IMetaAssociation association) {
        return BoxesRunTime.boxToBoolean(this.isParentPersistable(association));
    }
}
