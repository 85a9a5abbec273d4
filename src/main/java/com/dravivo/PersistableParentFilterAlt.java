/*
 * Runs the same test as PersistableParentFilter: the predicate holds when an association's parent
 * meta object is persistable. The Boolean is unboxed for isParentPersistable and boxed for apply.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.core.meta.IMetaAssociation;

import scala.Predef$;
import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxesRunTime;

public final class PersistableParentFilterAlt extends AbstractFunction1<IMetaAssociation, Object> implements Serializable {
    public final boolean isParentPersistable(IMetaAssociation association) {
        return Predef$.MODULE$.Boolean2boolean(association.getParent().isPersistable());
    }

    public final Object apply(IMetaAssociation association) {
        return BoxesRunTime.boxToBoolean(this.isParentPersistable(association));
    }
}
