/*
 * Acts as a Scala function from feedback to Option, so callers can keep only the feedback it
 * returns as Some. Object access feedback and object list feedback are always dropped; their
 * object ids are turned into identifiers and collected into a HashSet that the caller supplies and
 * reads afterwards. Access feedback adds only objects whose meta object grants meta data access in
 * the context; list feedback goes through IdentifierAdder, which writes into the same set. Plain
 * object feedback passes only with meta data access. Client root feedback passes after registering
 * its root in the session, and other feedback passes unchanged.
 */
package com.dravivo;

import com.dravivo.core.component.ICore;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IFeedback;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;

import scala.None$;
import scala.Option;
import scala.Option$;
import scala.Serializable;
import scala.collection.IterableLike;
import scala.collection.JavaConverters$;
import scala.collection.mutable.HashSet;
import scala.runtime.AbstractFunction1;

/**
 * Drops object feedback for objects without meta data access and collects the identifiers of
 * accessible objects.
 */
public final class FeedbackFilter extends AbstractFunction1<IFeedback, Option<IFeedback>> implements Serializable {

    public static final long SERIAL_VERSION = 0L;

    private final IContext context;

    public final ICore core;

    /**
     * Mutable set shared with the caller and with IdentifierAdder, which reaches it through this
     * field; duplicates collapse by identifier equality.
     */
    public final HashSet identifiers;

    /**
     * The instanceof checks run top to bottom and the first match decides, so each feedback takes
     * exactly one branch.
     */
    public final Option<IFeedback> filter(final IFeedback feedback) {
        if (feedback instanceof ObjectAccessFeedback) {
            final ObjectAccessFeedback objectFeedback = (ObjectAccessFeedback) feedback;
            // The meta object is looked up by the identifier's object type, and the id is recorded
            // only when the context may access that type's meta data.
            final IDravivoIdentifier identifier = core.createDravivoIdentifier(objectFeedback.getObjectId());
            final IMetaObject meta = core.getMetaObject(identifier.getObjectType());
            if (meta.hasMetaDataAccess(context)) {
                identifiers.add(identifier);
            }
            // Returning None removes the access feedback from the result even when its identifier
            // was recorded.
            return (Option) None$.MODULE$;
        } else if (feedback instanceof ObjectListFeedback) {
            // Each string id in the list is converted and added to the identifier set by
            // IdentifierAdder, and the list feedback itself is then dropped.
            final ObjectListFeedback listFeedback = (ObjectListFeedback) feedback;
            ((IterableLike) JavaConverters$.MODULE$.collectionAsScalaIterableConverter(listFeedback.getObjectIds())
                    .asScala()).foreach(new IdentifierAdder(this));
            return (Option) None$.MODULE$;
        } else if (feedback instanceof ObjectFeedback) {
            final ObjectFeedback objectFeedback = (ObjectFeedback) feedback;
            // Here the meta object is looked up directly by the object id, and without meta data
            // access the feedback is filtered out.
            final IMetaObject meta = core.getMetaObject(objectFeedback.getObjectId());
            if (meta.hasMetaDataAccess(context)) {
                return Option$.MODULE$.apply(objectFeedback);
            } else {
                return (Option) None$.MODULE$;
            }
        } else if (feedback instanceof ClientRootFeedback) {
            final ClientRootFeedback clientRootFeedback = (ClientRootFeedback) feedback;
            // The session gains a client root only when the parameter map holds the client root
            // key; the feedback is passed on either way.
            final Object clientRootRaw = clientRootFeedback.getParams().get(FeedbackKeys.MODULE$.getClientRootKey());
            if (clientRootRaw != null) {
                context.getSession().addToClientRoots(core.createDravivoIdentifier((String) clientRootRaw));
            }
            return Option$.MODULE$.apply(clientRootFeedback);
        } else {
            return Option$.MODULE$.apply(feedback);
        }
    }

    @Override
    public final Object apply(Object v1) {
        // Entry point used by Scala collection operations; the cast throws ClassCastException for
        // anything that is not an IFeedback.
        return filter((IFeedback) v1);
    }

    public FeedbackFilter(final FeedbackProcessor outer, final IContext context, final ICore core,
            final HashSet identifiers) {
        this.context = context;
        this.core = core;
        this.identifiers = identifiers;
    }

}
