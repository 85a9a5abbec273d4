/*
 * A Scala function giving a meta object's model GUID, used to turn the unmapped meta objects into
 * the GUIDs that receive new identifiers.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;

import java.util.UUID;

import scala.Serializable;
import scala.runtime.AbstractFunction1;

public final class ModelGuidExtractor extends AbstractFunction1<IMetaObject, UUID> implements Serializable {
    public final UUID getModelGuid(IMetaObject metaObject) {
        return metaObject.getModelGUID();
    }

    public final UUID apply(IMetaObject metaObject) {
        return this.getModelGuid(metaObject);
    }
}
