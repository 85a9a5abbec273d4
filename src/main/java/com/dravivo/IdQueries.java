/*
 * Builds a SelectQuery directly, without parsing text, that selects every column from location "?"
 * where ID matches the given identifiers. Each identifier becomes a string value through
 * IdValueAppender, and all the values are gathered in one ValueSequence that forms the right side
 * of a single where term. The instance is reached through MODULE$, which the private constructor
 * sets during class initialization.
 */
package com.dravivo;

import com.dravivo.connectionbus.retrieve.query.oql.FromClause;
import com.dravivo.connectionbus.retrieve.query.oql.FromClauseElement;
import com.dravivo.connectionbus.retrieve.query.oql.FromLocation;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumn;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumns;
import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.connectionbus.retrieve.query.oql.SelectorLocation;
import com.dravivo.connectionbus.retrieve.query.oql.ValueSequence;
import com.dravivo.connectionbus.retrieve.query.oql.WhereClause;
import com.dravivo.connectionbus.retrieve.query.oql.WhereTerm;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;

import scala.Predef$;
import scala.StringContext;
import scala.collection.immutable.List;

public final class IdQueries
{
    public static IdQueries MODULE$;

    static {
        new IdQueries();
    }
    
    /**
     * Two ids whose toLong values are 5 and 7 give the term ID IN (ID_5, ID_7), while one id with
     * value 5 gives ID EQUAL ID_5.
     */
    public SelectQuery buildIdQuery(final ILogNode logger, final List<IDravivoIdentifier> ids)
    {
        final SelectQuery ret = new SelectQuery();
        final SelectorLocation selectLoc = new SelectorLocation("*");
        ret.setSelectColumns(new SelectColumns(new SelectColumn[] { selectLoc }));
        final FromLocation fromLocation = new FromLocation("?");
        ret.setFrom(new FromClause(new FromClauseElement[] { fromLocation }));
        final WhereClause where = new WhereClause();
        // Only a size of exactly one picks EQUAL; an empty list takes the IN branch with an empty
        // value sequence.
        final WhereTerm term = new WhereTerm(ids.size() == 1 ? WhereTerm.WhereTermOperatorType.EQUAL : WhereTerm.WhereTermOperatorType.IN);
        term.setLeftElementField(new SelectorLocation("ID"));
        final ValueSequence idsValuesSequence = new ValueSequence(ids.size());
        // foreach visits the ids in list order, so the values keep the order of the input.
        ids.foreach(new IdValueAppender(idsValuesSequence));
        term.setRightElementField(idsValuesSequence);
        where.addItem(term);
        ret.setWhere(where);
        // Guarded so the message, which formats both the ids and the built query, is only produced
        // when tracing is on.
        if (logger.isTraceEnabled())
            logger.trace(new StringContext(Predef$.MODULE$.wrapRefArray((Object[])new String[] { "Parsed ids '", "' to '", "'" })).s(Predef$.MODULE$.genericWrapArray(new Object[] { ids, ret })));
        return ret;
    }
    
    private IdQueries() {
        IdQueries.MODULE$ = this;
    }
}
