/*
 * Rewrites a parsed query so that joins which only supply a key are dropped. For each from entry
 * not yet inlined, optimize first looks for a from element with that name. If one is found, the
 * inner join whose condition targets the entry's column is removed, that join's from location
 * takes the element's place, and select columns and registered selectors are switched to the
 * join's key. Otherwise the join on that name is removed, its selectors are renamed, and its extra
 * conditions move to the previous join or to the where clause. The alias map, column list and
 * where clause are edited or replaced, then returned together in a QueryOptimizerResult.
 */
package com.dravivo;

import com.google.common.base.Predicate;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.dravivo.connectionbus.retrieve.query.oql.FromClause;
import com.dravivo.connectionbus.retrieve.query.oql.FromClauseElement;
import com.dravivo.connectionbus.retrieve.query.oql.FromLocation;
import com.dravivo.connectionbus.retrieve.query.oql.JoinClause;
import com.dravivo.connectionbus.retrieve.query.oql.JoinClauseElement;
import com.dravivo.connectionbus.retrieve.query.oql.JoinOperator;
import com.dravivo.connectionbus.retrieve.query.oql.Location;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumn;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumns;
import com.dravivo.connectionbus.retrieve.query.oql.SelectorLocation;
import com.dravivo.connectionbus.retrieve.query.oql.WhereClause;
import com.dravivo.connectionbus.retrieve.query.oql.WhereTerm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

/**
 * Rewriter to optimize generated query trees. Currently it allows for the
 * following refactorings:
 * <p/>
 * If the only requested attribute from an associated entity is the join target,
 * any join following it and using *its* primary key as the source may be
 * rewritten to use the join target as the source.
 */
public class QueryRewriter {

    private final FromClause fromClause;
    /**
     * Candidates for rewriting, keyed by name; only the values are read, and entries flagged as
     * inlined are skipped.
     */
    private final Map<String, FromEntry> fromElements;
    /**
     * Selectors grouped by alias, or by name when they have no alias. Renaming moves them between
     * keys, and registerLocation creates the map when it is missing.
     */
    private Multimap<String, SelectorLocation> selectorsByAlias;
    /**
     * Replaced by a rewritten copy each time a from element is inlined.
     */
    private SelectColumns columns;
    /**
     * Edited in place: inlined and merged joins are removed through its iterator.
     */
    private final JoinClause joins;
    /**
     * mergeWhereClauses may create or wrap this clause, so the current value must be read from the
     * result rather than from the constructor argument.
     */
    private WhereClause whereClause;

    /**
     * Creates a new instance, responsible for optimizing the given entities.
     */
    public QueryRewriter(FromClause fromClause,
                         Map<String, FromEntry> fromElements,
                         Multimap<String, SelectorLocation> selectorsByAlias,
                         SelectColumns columns,
                         JoinClause joins,
                         WhereClause whereClause) {
        this.fromClause = fromClause;
        this.fromElements = fromElements;
        this.selectorsByAlias = selectorsByAlias;
        this.columns = columns;
        this.joins = joins;
        this.whereClause = whereClause;
    }

    /**
     * Optimize the query. Nothing is rewritten without an alias map or joins.
     */
    public QueryOptimizerResult optimize() {
        // Without an alias map or a join list nothing is rewritten, and the inputs come back
        // unchanged in the result.
        if (selectorsByAlias != null && joins != null) {
            for (FromEntry entry : findInlineableLocations()) {
                AliasedSelectorLocation column = entry.getColumn();
                String name = entry.getUniqueName();
                // tryInlineFrom returns true once a from element with the name exists, even when
                // no matching join was found and nothing was replaced. So mergeJoin runs only for
                // names that are absent from the from clause.
                if(tryInlineFrom(name, column)){
                    continue;
                }
                mergeJoin(name, column);
            }
        }
        return new QueryOptimizerResult(selectorsByAlias, columns, joins, whereClause);
    }

    private Iterable<FromEntry> findInlineableLocations() {
        // Iterables.filter returns a lazy view, so isInlined is tested as optimize reaches each
        // entry.
        return Iterables.filter(fromElements.values(), new Predicate<FromEntry>() {
            @Override
            public boolean apply(FromEntry entry) {
                return !entry.isInlined();
            }
        });
    }

    private boolean tryInlineFrom(String name, AliasedSelectorLocation column) {
        ListIterator<FromClauseElement> it = fromClause.getElements().listIterator();
        while(it.hasNext()){
            FromClauseElement element = it.next();
            // Only the first from element with the name is considered.
            if(name.equals(element.getUniqueName())){
                FromLocation location = buildInlinedLocation(name, column);
                if(location != null){
                    // it.set swaps the element in place, so it keeps its position in the from
                    // clause.
                    it.set(location);
                }
                return true;
            }
        }
        return false;
    }

    private FromLocation buildInlinedLocation(String name, AliasedSelectorLocation column) {
        JoinClauseElement join = findJoinFor(column);
        if (join != null) {
            WhereClause whereClause = join.getWhereClause();
            // In the matched join, the first condition term has the inlined column on its right
            // and the key on its left. The left side becomes the replacement column.
            WhereTerm firstWhereTerm = whereClause.getFirstWhereTerm();
            rewriteColumns(name, column, firstWhereTerm);
            return join.getFromLocation();
        }
        return null;
    }

    /**
     * Finds and removes the first inner join whose first condition term has, on its right, a
     * location with the column's unique name. Other join types are never matched.
     */
    private JoinClauseElement findJoinFor(AliasedSelectorLocation column) {
        Iterator<JoinClauseElement> it = joins.iterator();
        while (it.hasNext()) {
            JoinClauseElement current = it.next();
            WhereClause where = current.getWhereClause();
            Object rightElementField = where.getFirstWhereTerm().getRightElementField();
            Location join = (Location) rightElementField;
            if (JoinOperator.JoinOperatorType.INNER.equals(current.getOperator().getType())
                    && column.getUniqueName().equals(join.getUniqueName())) {
                it.remove();
                return current;
            }
        }
        return null;
    }

    /*
     * Rewrite the list of select columns replacing references to the target
     * join name with a reference to the source and records the target
     * locations.
     */
    private void rewriteColumns(String name,
                                AliasedSelectorLocation inlinedColumn,
                                WhereTerm mappingTerm) {
        // This key selector replaces columns of the inlined name; setAccessToAll is also applied
        // to it.
        SelectorLocation primaryKeyColumn = (SelectorLocation) mappingTerm.getLeftElementField();
        primaryKeyColumn.setAccessToAll();
        // A new list is built rather than editing columns during iteration, and it keeps the
        // original distinct flag.
        SelectColumns newColumns = new SelectColumns().setDistinct(columns.isDistinct());
        for (SelectColumn sc : columns) {
            newColumns.addColumns(rewriteColumn(name, sc, primaryKeyColumn));
        }
        columns = newColumns;
        renameDependents(inlinedColumn, primaryKeyColumn);
    }

    /*
     * Rewrite a single column if it references the source.
     */
    private SelectColumn rewriteColumn(String name, SelectColumn sc, SelectorLocation primaryKeyColumn) {
        SelectColumn result = sc;
        if (sc instanceof SelectorLocation) {
            SelectorLocation source = (SelectorLocation) sc;
            // Only selectors whose first element is the inlined name are replaced. For example,
            // with name b, a column b.x becomes the key column while a.y is kept.
            if (name.equals(source.getFirstElement())) {
                if (source instanceof AliasedSelectorLocation) {
                    AliasedSelectorLocation aliased = (AliasedSelectorLocation) source;
                    // Aliased columns get a new location with the key's name and alias but their
                    // own prefix, owner and source name. Plain selectors are replaced by the key
                    // selector object itself.
                    AliasedSelectorLocation newLocation = new AliasedSelectorLocation(primaryKeyColumn.getName(), primaryKeyColumn.getAlias());
                    newLocation.setPrefix(aliased.getPrefix());
                    newLocation.setOwner(aliased.getOwner());
                    newLocation.setSourceName(aliased.getSourceName());
                    newLocation.setAccessToAll();
                    result = newLocation;
                } else {
                    result = primaryKeyColumn;
                }
            }
        }
        return result;
    }

    /*
     * Removes the join on the given name, renames the dependents of the column
     * and merges the remaining join conditions into the preceding join.
     */
    private void mergeJoin(String name, AliasedSelectorLocation column) {
        Iterator<JoinClauseElement> it = joins.iterator();
        // Tracks the join before the matching one so its condition can receive the leftover terms.
        JoinClauseElement last = null;
        while (it.hasNext()) {
            JoinClauseElement current = it.next();
            if (name.equals(current.getFromLocation().getUniqueName())) {
                WhereClause whereClause = current.getWhereClause();
                WhereTerm firstWhereTerm = whereClause.getFirstWhereTerm();
                // Here the key is the right side of the removed join's first term, unlike
                // inlining, which takes the left side.
                SelectorLocation primaryKeyColumn = (SelectorLocation) firstWhereTerm.getRightElementField();
                renameDependents(column, primaryKeyColumn);
                mergeWhereClauses(current, last);
                it.remove();
                // Only the first join with the name is removed.
                break;
            }
            last = current;
        }
    }

    /**
     * Adds all but the first item of the current join condition to the
     * condition of the previous join, or to the where clause when the
     * previous join has none.
     */
    private void mergeWhereClauses(JoinClauseElement current, JoinClauseElement last) {
        WhereClause currentClause = current.getWhereClause();
        // A join with a single condition term has nothing left to move; its first term is dropped
        // along with the join.
        if (currentClause != null && currentClause.getItems().size() > 1) {
            // When the removed join was the first join, or the previous join has no condition, the
            // terms go into the query's where clause instead.
            WhereClause clause = last != null ? last.getWhereClause() : null;
            if (clause == null) {
                if (whereClause == null) {
                    whereClause = new WhereClause();
                    clause = whereClause;
                } else {
                    // An existing AND clause takes the terms directly. Any other clause becomes
                    // the single item of a new clause, so the moved terms sit beside it rather
                    // than inside it; for example, an OR of p and q plus term r becomes a new
                    // clause holding that OR clause and r.
                    if (WhereClause.WhereClauseOperatorType.AND.equals(whereClause.getWhereClauseOperatorType())) {
                        clause = whereClause;
                    } else {
                        clause = new WhereClause();
                        clause.addItem(whereClause);
                        whereClause = clause;
                    }
                }
            }
            // Starting at index 1 skips the first term, which only linked the removed join.
            for (int i = 1; i < currentClause.getItems().size(); i += 1) {
                clause.addItem(currentClause.getItems().get(i));
            }
        }
    }

    /*
     * Renames the selectors registered for the inlined column and registers
     * them again under their new key.
     */
    private void renameDependents(AliasedSelectorLocation inlinedColumn, SelectorLocation primaryKeyColumn) {
        // Multimap.get returns a live view, so removing through its iterator takes each selector
        // out of the map before it is registered again.
        Iterator<SelectorLocation> it = findRegistered(inlinedColumn).iterator();
        Collection<SelectorLocation> renamed = new ArrayList<SelectorLocation>();
        while (it.hasNext()) {
            SelectorLocation entry = it.next();
            // Renaming changes the key that an unaliased selector files under; for example, one
            // registered under b_id and renamed to id ends up under id, while aliased selectors
            // return to their alias.
            entry.setName(primaryKeyColumn.getName());
            it.remove();
            renamed.add(entry);
        }
        // Registering after the loop keeps new entries out of the view being iterated, which
        // matters when the key stays the same.
        for (SelectorLocation entry : renamed) {
            registerLocation(entry);
        }
    }

    private void registerLocation(SelectorLocation entry) {
        if (selectorsByAlias == null) {
            selectorsByAlias = ArrayListMultimap.create();
        }
        String alias = entry.getAlias() != null ? entry.getAlias() : entry.getName();
        selectorsByAlias.put(alias, entry);
    }

    private Collection<SelectorLocation> findRegistered(SelectorLocation column) {
        if (selectorsByAlias != null) {
            String alias = column.getAlias() != null ? column.getAlias() : column.getName();
            return selectorsByAlias.get(alias);
        } else {
            // Without a map, an empty list means nothing is renamed.
            return new ArrayList<SelectorLocation>(0);
        }
    }
}
