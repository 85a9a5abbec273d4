/*
 * Translates a dependent retrieval query into a QueryTree of executable select queries, and
 * attaches count and aggregate queries when they are requested. translate is the entry point: a
 * union query is split so each part is translated by its own factory, and the parts are merged
 * into one union query; any other query goes through buildQuery. Each factory is used once. The
 * constructor indexes the from and join locations, buildQuery runs the mapping, access and rewrite
 * steps in a fixed order on shared fields, and createResultQuery assembles them. Through the
 * QueryContext callbacks, helpers built with this factory read and extend that same state, and
 * nextId issues ids shared with any parent context.
 */
package com.dravivo;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.dravivo.connectionbus.ConnectionBusRuntimeException;
import com.dravivo.systemwideinterfaces.connectionbus.QueryParser;
import com.dravivo.connectionbus.retrieve.query.oql.AggregateExpr;
import com.dravivo.connectionbus.retrieve.query.oql.FromClause;
import com.dravivo.connectionbus.retrieve.query.oql.FromClauseElement;
import com.dravivo.connectionbus.retrieve.query.oql.FromLocation;
import com.dravivo.connectionbus.retrieve.query.oql.JoinClause;
import com.dravivo.connectionbus.retrieve.query.oql.JoinClauseElement;
import com.dravivo.connectionbus.retrieve.query.oql.JoinOperator;
import com.dravivo.connectionbus.retrieve.query.oql.Location;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumn;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumnInfo;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumns;
import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.connectionbus.retrieve.query.oql.SelectorLocation;
import com.dravivo.connectionbus.retrieve.query.oql.SubQuery;
import com.dravivo.connectionbus.retrieve.query.oql.ValueBoolean;
import com.dravivo.connectionbus.retrieve.query.oql.ValueNull;
import com.dravivo.connectionbus.retrieve.query.oql.ValueString;
import com.dravivo.connectionbus.retrieve.query.oql.WhereClause;
import com.dravivo.connectionbus.retrieve.query.oql.WhereClauseItem;
import com.dravivo.connectionbus.retrieve.query.oql.WhereTerm;
import com.dravivo.core.component.ICore;
import com.dravivo.core.objectmanagement.SecurityRuntimeException;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema;
import com.dravivo.systemwideinterfaces.connectionbus.requests.ResultType;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IGetRequest;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.meta.IMetaAssociation;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObjectAccess;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.ObjectUtils;

public class QueryFactory implements QueryContext
{
	private final DependentRetrievalQuery context;
	private final DataStoreMetadata metaModel;
	private final ICore core;

	/**
	 * Keyed by unique name, in insertion order. It holds the query's from and join locations plus
	 * any added later through addFromLocation.
	 */
	private LinkedHashMap<String, FromEntry> originalFromLocations;
	/**
	 * Created lazily by addJoinedFromLocation. applyRewrites lays it over the original map, so an
	 * alias present in both resolves to this map's entry.
	 */
	private LinkedHashMap<String, FromEntry> additionalFromLocations;
	/**
	 * Keyed as location unique name, a colon, then primitive name; filled only by
	 * addPrimitiveSelector.
	 */
	private Map<String, PrimitiveSelector> primitiveSelectors;

	private SelectColumns selectColumns;
	private Map<String, SelectColumn> selectColumnsByAlias;
	private WhereClause whereClause;

	private final NestedQueryHandler nestedQueryHandler;
	/**
	 * buildQuery runs the full mapping only when this is a FromLocation. addFromLocation replaces
	 * it while it is null or its unique name is "?".
	 */
	private FromClauseElement firstFromElement;
	private WhereClauseRewriter whereRewriter;
	private SelectColumns groupColumns;
	private SelectorLocation ownSelector;
	private Boolean entityResult;
	/**
	 * Counts only for a factory whose context has no parent; otherwise nextId defers to the
	 * parent.
	 */
	private int idCounter;
	private final JoinManager joinManager;
	private IMetaObject metaObject;
	/**
	 * Set by retrieveAccessIds and overwritten by applySecurity when security is required; copied
	 * onto the result tree.
	 */
	private Set<UUID> accessRightIds;
	/**
	 * Keyed by the selector's alias, or its name when it has no alias; replaced by the rewriter's
	 * output in applyRewrites.
	 */
	private Multimap<String, SelectorLocation> selectorLocations;
	private WhereClause havingClause;
	private final JoinResolver joinResolver;
	private Map<String, SelectColumn> groupColumnsByAlias;

	private QueryFactory(DependentRetrievalQuery context)
	{
		this.context = context;
		this.core = context.getCore();
		this.metaModel = context.metaModel;
		// Runs before the helpers below are created, so the from index and the first from element
		// are already set when they are built.
		initFromLocations(context.query);
		this.joinResolver = new JoinResolver(this);
		this.primitiveSelectors = new HashMap<>();
		this.nestedQueryHandler = new NestedQueryHandler(this);
		this.joinManager = new JoinManager(this);
	}

	public static QueryTree translate(DependentRetrievalQuery context)
	{
		QueryTree queryTree;
		// A union query needs one factory per part. Any other query is mapped by a single factory.
		if (context.query.isUnion())
			queryTree = translateUnion(context);
		else
			queryTree = new QueryFactory(context).buildQuery();
		return queryTree;
	}

	private static QueryTree translateUnion(DependentRetrievalQuery context)
	{
		List<SelectQuery> queries = context.query.getSelectQueries();

		// At least two parts are required; a null list or a single part is rejected before any
		// translation starts.
		if (queries == null)
			throw new ConnectionBusRuntimeException("Query is a union query, but no union parts are specified.");

		if (queries.size() <= 1)
			throw new ConnectionBusRuntimeException("Query is a union query, but 0 or 1 union parts are specified.");

		// The outer query's order by is placed on the first part. If the first part still has
		// none, the last part's order by is copied to it.
		if (context.query.getOrderByTerms() != null)
			queries.get(0).setOrderByTerms(context.query.getOrderByTerms());

		SelectQuery realFirstUnionQuery = queries.get(queries.size()-1);

		if (queries.get(0).getOrderByTerms() == null && realFirstUnionQuery.getOrderByTerms() != null)
			queries.get(0).setOrderByTerms(realFirstUnionQuery.getOrderByTerms());

		SelectQuery unionQuery = new SelectQuery();
		QueryTree firstQueryTree = null;
		unionQuery.setUnion(true);

		QueryFactory firstUnionFactory = null;
		for (SelectQuery selectQuery : queries)
		{
			// Only the first union part keeps its order by.
			if (firstQueryTree != null)
				selectQuery.setOrderByTerms(null);

			// Each part receives the outer predefined parameter values and its own copied context
			// whose query is that part, so every part is mapped by a separate factory.
			selectQuery.setPreDefinedParameterValues(context.query.getPreDefinedParameterValues());
			DependentRetrievalQuery unionContext = context.copy();
			unionContext.query = selectQuery;
			QueryFactory unionFactory = new QueryFactory(unionContext);
			QueryTree unionQueryTree = unionFactory.buildQuery();

			// The first part's factory and tree are kept: the tree supplies the union's name,
			// ordering, paging and dependent queries, and the factory later builds the count and
			// aggregate queries for the whole union.
			if (firstQueryTree == null)
			{
				firstUnionFactory = unionFactory;
				firstQueryTree = unionQueryTree;
			}

			SelectQuery unionQueryPart = unionQueryTree.getQuery();
			unionQuery.addSelectQuery(unionQueryPart);
			// The union-all flag is carried from the source part onto its translated part.
			if (selectQuery.isUnionAll())
			{
				unionQueryPart.setUnionAll(true);
			}
		}

		QueryTree unionQueryTree = new QueryTree();
		unionQueryTree.setQuery(unionQuery);

		// The first part's order by, limit and offset move to the union and are cleared on the
		// part, so they apply to the combined rows. For example, limit 10 and offset 20 on the
		// first part become limit 10 and offset 20 on the union, and 0 and 0 on the part.
		if (firstQueryTree != null)
		{
			SelectQuery firstQuery = firstQueryTree.getQuery();
			unionQuery.setName(firstQuery.getName());
			if (firstQueryTree.getDependentQueries() != null)
				for (QueryTree dependent : firstQueryTree.getDependentQueries())
					unionQueryTree.addDependentQueries(dependent);

			unionQuery.setOrderByTerms(firstQuery.getOrderByTerms());

			unionQuery.setLimit(firstQuery.getLimit());
			unionQuery.setOffset(firstQuery.getOffset());

			firstQuery.setOrderByTerms(null);
			firstQuery.setLimit(0);
			firstQuery.setOffset(0);
		}

		// A positive limit or offset on the outer query overrides the value taken from the first
		// part; zero or negative values leave it.
		if (context.query.getLimit() > 0)
			unionQuery.setLimit(context.query.getLimit());

		if (context.query.getOffset() > 0)
			unionQuery.setOffset(context.query.getOffset());

		if (firstUnionFactory != null)
		{
			// The count query is built from the union query, gated by the request's
			// shouldRetrieveCount, whereas createResultQuery checks context.countRequired.
			if (context.request.shouldRetrieveCount())
				firstUnionFactory.addCountQuery(unionQueryTree, unionQuery);
			if (context.retrievalSchema != null && context.retrievalSchema.getAggregateRowDefinitions().size() > 0)
				firstUnionFactory.addAggregateQueries(unionQueryTree, unionQuery);
		}

		return unionQueryTree;
	}

	private QueryTree buildQuery()
	{
		boolean result = true;
		try
		{
			// The full pipeline runs only when the first from element is a FromLocation. For a
			// SubQuery source, only the alternative from mapping, join finalization and rewrites
			// run.
			boolean autoJoinsRequired = firstFromElement instanceof FromLocation;
			if (autoJoinsRequired)
			{
				// The where clause is rewritten before the from mapping and before any security
				// condition is appended.
				applyWhereClause();
			}
			if (autoJoinsRequired)
			{
				applyFromMapping();
			}
			else
			{
				applyFromMappingAlternative();
			}
			if (autoJoinsRequired)
			{
				retrieveAccessIds();
				applyGroupByRestriction();
				applyHavingClause();
				applyLocationRestrictions();
				applyJoinClauses();
				addImplicitJoins();
			}
			// Joins are finalized on both paths, after all steps that add joins and before
			// security, so the security conditions and the rewriter see the final join clause.
			joinManager.finalizeJoins();
			if (autoJoinsRequired)
			{
				result = applySecurity();
			}
			applyRewrites();
		}
		catch (ConnectionBusRuntimeException e)
		{
			String message = "exception occurred on mapping the following query: " + getQuery().toString();
			throw new ConnectionBusRuntimeException(e.getLocalizedMessage() + ", " + message, e);
		}

		// A false result from applySecurity means access is denied, so no query tree is produced
		// and null is returned.
		return result ? createResultQuery() : null;
	}


	private void retrieveAccessIds()
	{
		// This pass also checks associations. It stores the access ids before the group-by, having
		// and location steps run, so those steps can read them through getAccessRightIds.
		AccessRightsRetriever arr = new AccessRightsRetriever(this, context.securityEnabled);
		arr.setCheckAll(true);
		arr.setCheckAssociations(true);
		arr.setRoles(context.getSecurityRoles());
		AccessRetrievalResult result = arr.retrieveAccess(getMetaObject(), context.getIds());
		accessRightIds = result.getIds();
	}
	private boolean applySecurity()
	{
		AccessRightsRetriever arr = new AccessRightsRetriever(this, context.securityEnabled);
		// When no security is required, nothing is added and the ids from retrieveAccessIds stay
		// in place.
		if (!arr.isSecurityRequired())
		{
			return true;
		}

		arr.setCheckAll(true);
		arr.setRoles(context.getSecurityRoles());
		AccessRetrievalResult result = arr.retrieveAccess(getMetaObject(), context.getIds());
		accessRightIds = result.getIds();
		// An empty id set is filled from the context's ids when the context has any.
		if(accessRightIds.size()==0 && context.getIds() != null)
		{
			// Fall back to the ids given by the context.
			accessRightIds.addAll(context.getIds());
		}

		if (!result.isAllowed())
		{
			core.getLogger("ConnectionBus_Security").debug("No access rights to execute query '" + getQuery() + '\'');
			return false;
		}
		// The where clause and the group columns are bound to or restricted by the newly retrieved
		// ids.
		if (whereClause != null)
		{
			getWhereRewriter().bindAccessIds(whereClause, result.getIds());
		}

		if (groupColumns != null)
		{
			GroupByRestrictor.restrict(this, groupColumns, result.getIds());
		}

		// Stays true when security is disabled. Otherwise it becomes whatever
		// addSecurityConditions reports: true when fully accessible or when aggregate columns are
		// present.
		boolean fetchAllAllowed = true;
		if (context.securityEnabled)
		{
			fetchAllAllowed = addSecurityConditions(result, fetchAllAllowed);
		}

		// A conditional result adds its where condition unless fetching everything is allowed and
		// the existing where clause already carries a constraint term for exactly these ids.
		if (result.isConditional() && (!fetchAllAllowed || !matchesWhereClause(result.getIds())))
		{
			addWhereCondition(result.getWhereCondition());
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private boolean addSecurityConditions(AccessRetrievalResult result, boolean fetchAllAllowed)
	{
		// With aggregate columns, no per-row security columns are added. Each aggregate has
		// already been restricted or replaced by hasAggregateColumns, and fetchAllAllowed is
		// returned unchanged.
		if (hasAggregateColumns(result))
		{
			return fetchAllAllowed;
		}

		List<AccessRule> rules = result.getRules();
		// Only a conditional result can count as fully accessible.
		boolean isFullyAccessible = result.isConditional() && isFullyAccessible(rules);
		for (AccessRule rule : rules)
		{
			for (IMetaObjectAccess access : rule.getAccesses())
			{
				SecurityCaseBuilder caseBuilder = new SecurityCaseBuilder(access);
				WhereClauseItem when, then = ValueBoolean.getInstanceTrue();
				// One CASE column is added for each access of each rule. When fully accessible it
				// is "when true then true" with no else branch. Otherwise it is "when condition
				// then true else false", where a role-based rule first ANDs in a term equating the
				// own id selector with the role's name.
				if (isFullyAccessible)
				{
					when = ValueBoolean.getInstanceTrue();
					caseBuilder.addWhen(when, then);
				}
				else
				{
					WhereClauseItem securityCondition = rule.getCondition(access);
					if (rule.isRoleBased())
					{
						WhereClause roleConstraint = new WhereClause(WhereClause.WhereClauseOperatorType.AND);
						WhereTerm roleTerm = new WhereTerm(WhereTerm.WhereTermOperatorType.EQUAL);
						roleTerm.setLeftElementField(getOwnSelector());
						roleTerm.setRightElementField(new ValueString(rule.getRole().getName()));
						roleConstraint.addItem(roleTerm);
						roleConstraint.addItem(securityCondition);

						when = roleConstraint;
					}
					else
					{
						when = securityCondition;
					}
					caseBuilder.addWhen(when, then);
					caseBuilder.setElseExpr(ValueBoolean.getInstanceFalse());
				}

				// Aliases come from the shared counter, for example "__sec_7", so they stay unique
				// across nested factories.
				caseBuilder.setAlias("__sec_" + nextId());
				addSelectColumn(caseBuilder);
			}
		}
		return isFullyAccessible;
	}

	private boolean hasAggregateColumns(AccessRetrievalResult result)
	{
		boolean hasAggregates = false;
		Set<Set<Set<UUID>>> retrievedAccessList = null;
		// A ListIterator is used so applyAggregateSecurity can replace an aggregate in place. The
		// same accumulated access-id set is passed from one aggregate to the next.
		for (ListIterator<SelectColumn> it = selectColumns.listIterator(); it.hasNext();)
		{
			SelectColumn column = it.next();
			if (column instanceof AggregateExpr)
			{
				hasAggregates = true;
				retrievedAccessList = applyAggregateSecurity(result, retrievedAccessList, it, (AggregateExpr) column);
			}
		}
		return hasAggregates;
	}

	private Set<Set<Set<UUID>>> applyAggregateSecurity(AccessRetrievalResult result,
			Set<Set<Set<UUID>>> retrievedAccessList, ListIterator<SelectColumn> it, AggregateExpr aggregateExpr)
	{
		// This retriever is created with security disabled and is only used to look up the
		// aggregate's access condition.
		AccessRightsRetriever arr = new AccessRightsRetriever(this, false);
		try
		{
			AggregateAccessResult aggrAccessResult = arr.retrieveAggregateAccess(aggregateExpr, result.getIds());
			if (aggrAccessResult != null && aggrAccessResult.getCondition() != null)
			{
				Set<Set<UUID>> accessIds = aggrAccessResult.getAccessIds();
				// A condition is added only once per distinct access-id set. For example, two
				// aggregates that resolve to the same set add a single where condition.
				if (retrievedAccessList == null || !retrievedAccessList.contains(accessIds))
				{
					addWhereCondition(aggrAccessResult.getCondition());
					if (retrievedAccessList == null)
					{
						retrievedAccessList = new HashSet<>();
					}
					retrievedAccessList.add(accessIds);
				}
			}
		}
		catch (SecurityRuntimeException e)
		{
			// Retrieving aggregate failed due to security constraints.
			// Replace this aggregate by null value.
			ValueNull newLocation;
			// An aliased aggregate is replaced by a null value that keeps its unique name, so the
			// result column can still be found under that name.
			if (aggregateExpr.getAlias() != null)
				newLocation = new ValueNull(aggregateExpr.getUniqueName());
			else
				newLocation = ValueNull.getInstance();
			it.set(newLocation);
		}
		// Runs in both the success and the failure case.
		aggregateExpr.setAccessToAll();
		return retrievedAccessList;
	}

	private boolean isFullyAccessible(List<AccessRule> rules)
	{
		// Sudo contexts and contexts with security disabled never count as fully accessible.
		if(getContext().isSudo() || getQueryContext().isSecurityDisabled()){
			return false;
		}

		IMetaObject metaObject = getMetaObject();
		boolean isFullyAccessible = true;

		boolean checkCreate = false;
		boolean checkUpdate = false;
		boolean checkDelete = false;


		// All three checks apply when the request asks for every access right; otherwise each
		// follows the request's individual flag.
		if(getRetrieveRequest().mustRetrieveAllAccessRights()){
			checkDelete = true;
			checkUpdate = true;
			checkCreate = true;
		}
		else {
			checkCreate = getRetrieveRequest().mustRetrieveAccessRight(1);
			checkUpdate = getRetrieveRequest().mustRetrieveAccessRight(2);
			checkDelete = getRetrieveRequest().mustRetrieveAccessRight(8);
		}

		for (AccessRule rule : rules)
		{
			for (IMetaObjectAccess access : rule.getAccesses())
			{
				if(checkDelete && !access.isAllowDelete())
				{
					isFullyAccessible = false;
					break;
				}
				// The update check requires write access to every primitive and every parent
				// association. The create check, which runs only when update is not requested,
				// requires read access to them instead.
				if(checkUpdate)
				{
					for (IMetaPrimitive primitive : metaObject.getMetaPrimitives())
					{
						if (access.providesWriteAccess(primitive.getName()) == false)
						{
							isFullyAccessible = false;
							break;
						}
					}
					if(isFullyAccessible)
					{
						for (IMetaAssociation association : metaObject.getMetaAssociationsParent())
						{
							if (! access.providesWriteAccess(association.getName()))
							{
								isFullyAccessible = false;
								break;
							}
						}
					}
				}
				else if(checkCreate){
					for (IMetaPrimitive primitive : metaObject.getMetaPrimitives())
					{
						if (access.providesReadAccess(primitive.getName()) == false)
						{
							isFullyAccessible = false;
							break;
						}
					}
					if(isFullyAccessible)
					{
						for (IMetaAssociation association : metaObject.getMetaAssociationsParent())
						{
							if (! access.providesReadAccess(association.getName()))
							{
								isFullyAccessible = false;
								break;
							}
						}
					}
				}
				// The first access that fails ends the scan.
				if(isFullyAccessible == false)
				{
					break;
				}
			}
			if(isFullyAccessible == false)
			{
				break;
			}
		}

		return isFullyAccessible;
	}

	private boolean matchesWhereClause(Set<UUID> ids)
	{
		// Without a where clause there is nothing to match, so a conditional security condition
		// will be added.
		if (whereClause != null)
			return matchesConstraints(ids, whereClause);
		else
			return false;
	}

	private boolean matchesConstraints(Set<UUID> ids, WhereClause whereClause)
	{
		boolean isOr = WhereClause.WhereClauseOperatorType.OR.equals(whereClause.getWhereClauseOperatorType());
		boolean match = false;
		for (WhereClauseItem wci : whereClause.getItems())
		{
			if (wci instanceof WhereClause)
			{
				match = matchesConstraints(ids, (WhereClause) wci);
			}
			else
			{
				match = isConstraintTermFor(ids, (WhereTerm) wci);
			}
			// In an AND clause the scan stops at the first matching item and returns true. In an
			// OR clause it stops at the first non-matching item and returns false. Otherwise the
			// last item's result is returned, and an empty clause gives false.
			if (match ? !isOr : isOr)
			{
				break;
			}
		}
		return match;
	}

	private boolean isConstraintTermFor(Set<UUID> ids, WhereTerm term)
	{
		// Only constraint terms can match. The comparison is a null-safe set equality between the
		// given ids and the term's access ids.
		if (term.isConstraintsQueryTerm())
		{
			Set<UUID> termAccessIds = term.getMetaobjectAccessIds();
			return ObjectUtils.equals(ids, termAccessIds);
		}
		else
		{
			return false;
		}
	}

	protected void addWhereCondition(WhereClauseItem additional)
	{
		WhereClause whereClause = getWhereClause();
		// A non-empty AND clause gains the item directly. A non-empty clause of any other type is
		// wrapped: OR(a,b) plus c becomes AND(OR(a,b), c). An empty or missing clause is replaced
		// by the item itself if it is a clause, or else by a new AND holding it.
		if (whereClause != null && whereClause.getItems().size() != 0)
		{
			if (WhereClause.WhereClauseOperatorType.AND.equals(whereClause.getWhereClauseOperatorType()))
			{
				whereClause.addItem(additional);
			}
			else
			{
				WhereClause newClause = new WhereClause(WhereClause.WhereClauseOperatorType.AND);
				newClause.addItem(whereClause);
				newClause.addItem(additional);
				setWhereClause(newClause);
			}
		}
		else if (additional instanceof WhereClause)
		{
			setWhereClause((WhereClause) additional);
		}
		else
		{
			WhereClause newClause = new WhereClause(WhereClause.WhereClauseOperatorType.AND);
			newClause.addItem(additional);
			setWhereClause(newClause);
		}
	}

	private QueryTree createResultQuery()
	{
		SelectQuery originalQuery = getQuery();
		SelectQuery newQuery = new SelectQuery();
		JoinClause joinClause = joinManager.getJoinClause();

		if (originalQuery.isDistinct())
		{
			newQuery.setDistinct(true);
		}

		IMetaObject metaObject = getMetaObject();
		if (metaObject != null) {
			newQuery.setName(metaObject.getName());
		}
		newQuery.setDependentWhereTerm(originalQuery.getDependentWhereTerm());
		newQuery.setSelectColumns(getSelectColumns());
		// The from clause comes from the original query, but the join clause, where, having,
		// select and group columns come from this factory's accumulated state.
		newQuery.setFrom(originalQuery.getFrom());
		newQuery.setJoin(joinClause);
		newQuery.setWhere(getWhereClause());
		newQuery.setOrderByTerms(originalQuery.getOrderByTerms());
		newQuery.setGroupColumns(getGroupColumns());

		newQuery.setHaving(getHavingClause());

		newQuery.setOffset(originalQuery.getOffset());
		newQuery.setLimit(originalQuery.getLimit());

		// ResultQueryFactory builds the tree first; the count and aggregate queries are then
		// derived from the new query.
		QueryTree result = new ResultQueryFactory(this).create(newQuery, metaObject);
		if (context.countRequired)
		{
			addCountQuery(result, newQuery);
		}

		if (context.retrievalSchema != null && context.retrievalSchema.getAggregateRowDefinitions().size() > 0)
		{
			addAggregateQueries(result, newQuery);
		}

		// The tree carries the access ids and the retrieval schema used for this query.
		result.setIds(accessRightIds);
		result.setSchema(getRetrievalSchema());
		return result;
	}

	private void addAggregateQueries(QueryTree result, SelectQuery originalQuery)
	{
		CountQueryBuilder countQueryBuilder = new CountQueryBuilder(this);
		// Every query returned by buildAll is added to the tree as a separate query.
		List<SelectQuery> countQueries = countQueryBuilder.buildAll(originalQuery);

		for (SelectQuery selectQuery : countQueries)
		{
			result.addQuery(selectQuery);
		}
	}

	private void addCountQuery(QueryTree result, SelectQuery originalQuery)
	{
		CountQueryBuilder countQueryBuilder = new CountQueryBuilder(this);
		SelectQuery countQuery = countQueryBuilder.build(originalQuery);
		result.setCountQuery(countQuery);
	}

	@Override
	public void removeJoinElements(String alias)
	{
		// Each join element the resolver holds for the alias is applied through the join manager.
		// An alias with no elements changes nothing.
		Iterable<JoinClauseElement> joinElements = joinResolver.findElements(alias);
		if (joinElements != null)
		{
			for (JoinClauseElement joinElement : joinElements)
			{
				joinManager.applyJoinElement(joinElement);
			}
		}
	}

	@Override
	public void addJoinElement(JoinClauseElement element)
	{
		joinManager.addJoin(element);
	}

	private void addImplicitJoins()
	{
		SelectQuery originalQuery = getQuery();
		FromClause clause = originalQuery.getFrom();
		if (clause != null)
		{
			List<JoinClauseElement> existingJoins = null;
			for (FromClauseElement element : clause.getElements())
			{
				if (element instanceof Location)
				{
					Location location = (Location) element;
					// Each builder receives the joins accumulated from earlier locations and
					// returns the extended list, so the joins build up across the from elements.
					ImplicitJoinBuilder builder = new ImplicitJoinBuilder(this, JoinOperator.JoinOperatorType.INNER, location, existingJoins);
					existingJoins = builder.getJoinElements();
					// When the builder requests it, the location is renamed to its first part.
					if (builder.requiresRename())
					{
						location.setName(location.get(0));
					}
				}
			}
			if (existingJoins != null)
			{
				if (originalQuery.getJoin() == null)
					originalQuery.setJoin(new JoinClause());
				// Implicit joins are inserted at the front of the original query's join clause,
				// ahead of any explicit joins; the join clause is created if it is missing.
				originalQuery.getJoin().getElements().addAll(0, existingJoins);
			}
		}
	}

	private void applyRewrites()
	{
		// Joined locations overwrite original ones with the same alias in the map given to the
		// rewriter.
		Map<String, FromEntry> map = new HashMap<>(getOriginalFromLocations());
		if(additionalFromLocations != null) {
		    map.putAll(additionalFromLocations);
		}

		QueryRewriter rewriter = new QueryRewriter(getQuery().getFrom(), map, selectorLocations,
				selectColumns, joinManager.getJoinClause(), whereClause);
		// The optimizer's output replaces the selector index, the select columns and the where
		// clause. The having clause and the group columns are left as they are.
		QueryOptimizerResult queryOptimizerResult = rewriter.optimize();

		selectorLocations = queryOptimizerResult.getSelectorsByAlias();
		selectColumns = queryOptimizerResult.getColumns();
		whereClause = queryOptimizerResult.getWhereClause();
	}

	private void applyFromMapping()
	{
		nestedQueryHandler.mapFromLocations();
	}

	private void applyFromMappingAlternative()
	{
		nestedQueryHandler.mapFromLocationsAlternative();
	}

	private void applyWhereClause()
	{
		SelectQuery query = getQuery();
		WhereClause originalWhereClause = query.getWhere();
		if (originalWhereClause != null)
		{
			// The where clause is rewritten with the flag true; applyHavingClause rewrites the
			// having clause with false.
			setWhereClause(getWhereRewriter().rewrite(originalWhereClause, true));
		}
	}

	private void applyGroupByRestriction()
	{
		SelectColumns groupColumnList = context.query.getGroupColumns();
		// Reads the group columns of the context's query; an empty list skips the restriction.
		if (groupColumnList != null && groupColumnList.size() > 0)
		{
			GroupByRestrictor.restrict(this);
		}
	}

	private void applyHavingClause()
	{
		SelectQuery query = getQuery();
		WhereClause originalHaving = query.getHaving();
		if (originalHaving != null)
		{
			setHavingClause(getWhereRewriter().rewrite(originalHaving, false));
		}
	}

	private void applyLocationRestrictions()
	{
		LocationRestrictor.restrict(this);
	}

	private void applyJoinClauses()
	{
		JoinClause joinClause = getQuery().getJoin();
		if (joinClause != null)
		{
			WhereClauseRewriter rewriter = getWhereRewriter();
			for (JoinClauseElement element : joinClause.getElements())
			{
				WhereClause elementWhere = element.getWhereClause();
				if (elementWhere != null)
				{
					WhereClause rewritten = rewriter.rewrite(elementWhere, true);
					// The pending join is read right after each rewrite. If one exists, the
					// rewritten condition moves onto it and the original element loses its
					// condition.
					JoinClauseElement pendingJoin = rewriter.getPendingJoin();
					if (pendingJoin != null)
					{
						pendingJoin.setWhereClause(rewritten);
						element.setWhereClause(null);
					}
					else
					{
						element.setWhereClause(rewritten);
					}
				}
			}
		}
	}


	@Override
	public DataStoreMetadata getMetaData()
	{
		return metaModel;
	}

	private void initFromLocations(SelectQuery query)
	{
		DataStoreMetadata metaData = getMetaData();

		LinkedHashMap<String, FromEntry> fromLocations = new LinkedHashMap<>();
		this.originalFromLocations = fromLocations;

		FromClause fromClause = query.getFrom();
		FromClauseElement firstFromElement = null;
		// Entries are keyed by the source element's unique name. The first element in from-clause
		// order becomes firstFromElement.
		for (FromClauseElement element : fromClause.getElements())
		{
			final FromClauseElement newElement;
			if (element instanceof FromLocation)
			{
				newElement = element.clone();
			}
			else if (element instanceof SubQuery)
			{
				SubQuery subQuery = (SubQuery) element;
				SelectQuery subSelect = subQuery.getQuery();
				// A subquery is translated recursively with a context built from this factory,
				// carrying a schema of association depth -1 and this context's subquery flag. The
				// translated query then replaces the subquery's original in place.
				RetrievalSchemaImpl subSchema = new RetrievalSchemaImpl();
				subSchema.setAssociationDepth(-1);
				DependentRetrievalQuery subQueryContext = new DependentRetrievalQuery(this, subSelect);
				subQueryContext.setRetrievalSchema(subSchema);
				subQueryContext.setSubQueryFlag(context.subQueryFlag);
				QueryTree tree = translate(subQueryContext);
				subQuery.setQuery(tree.getQuery());
				newElement = subQuery;
			}
			else
			{
				throw new ConnectionBusRuntimeException("Unknown from element type on this location ('" + element
						+ "'.");
			}
			FromEntry fromEntry = new FromEntry(core, metaData, newElement);
			fromLocations.put(element.getUniqueName(), fromEntry);
			if (firstFromElement == null)
			{
				firstFromElement = newElement;
			}
		}
		this.firstFromElement = firstFromElement;

		// Each join location is indexed as well; a join location with the same unique name as a
		// from element replaces its entry.
		JoinClause joinClause = query.getJoin();
		if (joinClause != null)
		{
			for (JoinClauseElement element : joinClause.getElements())
			{
				FromLocation location = element.getFromLocation();
				FromEntry fromEntry = new FromEntry(core, metaData, location.clone());
				fromLocations.put(location.getUniqueName(), fromEntry);
			}
		}
	}

	@Override
	public Map<String, FromEntry> getOriginalFromLocations()
	{
		// Only unset before the constructor's initFromLocations call.
		if (originalFromLocations == null)
		{
			throw new IllegalStateException("Original query from locations not yet initialized.");
		}
		return originalFromLocations;
	}

	@Override
	public void addFromLocation(String alias, FromLocation location)
	{
		FromLocation clone = location.clone();
		FromEntry fromEntry = new FromEntry(core, getMetaData(), clone);
		originalFromLocations.put(alias, fromEntry);
		// The added location becomes the first from element only if there is none yet or the
		// current one has unique name "?".
		if (firstFromElement == null || firstFromElement.getUniqueName().equals("?"))
		{
			firstFromElement = clone;
		}
	}

	@Override
	public void addJoinedFromLocation(String alias, FromLocation location)
	{
	    if (additionalFromLocations == null) {
	        additionalFromLocations = new LinkedHashMap<>();
	    }
		FromLocation clone = location.clone();
		FromEntry fromEntry = new FromEntry(core, getMetaData(), clone);
        additionalFromLocations.put(alias, fromEntry);
	}

	@Override
	public FromEntry getJoinedFromLocation(String alias)
    {
	    // Returns null both when no joined location has been added and when the alias is unknown.
	    return (additionalFromLocations == null) ? null : additionalFromLocations.get(alias);
    }

    @Override
	public SelectQuery getQuery()
	{
		return context.query;
	}

	@Override
	public IContext getContext()
	{
		return context.requestContext;
	}

	private WhereClause getWhereClause()
	{
		return whereClause;
	}

	private void setWhereClause(WhereClause whereClause)
	{
		this.whereClause = whereClause;
	}

	private WhereClause getHavingClause()
	{
		return havingClause;
	}

	private void setHavingClause(WhereClause havingClause)
	{
		this.havingClause = havingClause;
	}

	@Override
	public SelectColumnInfo getSelectColumnInfo(String uniqueName)
	{
		return joinManager.getColumnInfo(uniqueName);
	}

	@Override
	public void addSelectColumn(SelectColumn selectColumn)
	{
		if (selectColumns == null)
		{
			selectColumns = new SelectColumns();
			selectColumnsByAlias = new HashMap<>();
		}
		selectColumns.addColumns(selectColumn);
		// Locations are indexed by unique name and other columns by alias. Unaliased non-location
		// columns are not indexed, and a later column with the same key replaces the earlier one
		// in the index while both stay in the column list.
		if (selectColumn instanceof Location)
		{
			selectColumnsByAlias.put(((Location)selectColumn).getUniqueName(), selectColumn);
		}
		else if(selectColumn.getAlias() != null)
		{
			selectColumnsByAlias.put(selectColumn.getAlias(), selectColumn);
		}
	}

	@Override
	public void addPrimitiveSelector(FromLocation location, IMetaPrimitive primitive, AliasedSelectorLocation selector)
	{
		// For example, location "p" and primitive "name" give the key "p:name"; the selector is
		// also added as a select column.
		String key = location.getUniqueName() + ':' + primitive.getName();
		PrimitiveSelector primitiveSelector = new PrimitiveSelector(selector, null);
		primitiveSelectors.put(key, primitiveSelector);
		addSelectColumn(selector);
	}

	@Override
	public SelectColumns getSelectColumns()
	{
		return selectColumns;
	}

	@Override
	public SelectColumn getSelectColumn(String alias)
	{
		// Null when no column has been added yet or when the alias is not indexed.
		return (selectColumnsByAlias == null) ? null : selectColumnsByAlias.get(alias);
	}

	@Override
	public void addGroupColumn(SelectColumn selectColumn)
	{
		if (groupColumns == null)
		{
			groupColumns = new SelectColumns();
			groupColumnsByAlias = new HashMap<>();
		}
		String alias = selectColumn.getAlias();
		// A selector without an alias is deduplicated by its name. For example, a second unaliased
		// selector named "a.x" is skipped, while columns with neither alias nor selector name are
		// always added.
		if (alias == null && selectColumn instanceof SelectorLocation)
		{
			alias = ((SelectorLocation) selectColumn).getName();
		}
		if (alias == null)
		{
			groupColumns.addColumns(selectColumn);
		}
		else if (!groupColumnsByAlias.containsKey(alias))
		{
			groupColumns.addColumns(selectColumn);
			groupColumnsByAlias.put(alias, selectColumn);
		}
	}

	private SelectColumns getGroupColumns()
	{
		return groupColumns;
	}

	@Override
	public IRetrievalSchema getRetrievalSchema()
	{
		return context.retrievalSchema;
	}

	public final IMetaObject getMetaObject()
	{
		if (metaObject == null)
		{
			FromClauseElement firstElement = this.firstFromElement;
			if (firstElement != null && firstElement instanceof FromLocation)
			{
				FromLocation location = (FromLocation) firstElement;
				// A first location named "?" yields null without caching, so a later call can
				// resolve it once the first element has been replaced.
				if (location.getName().equals("?"))
				{
					return null;
				}
				metaObject = new FromEntry(core, getMetaData(), location).getMetaObject();
			}
		}
		return metaObject;
	}

	@Override
	public final FromClauseElement getFirstFromElement()
	{
		return firstFromElement;
	}

	@Override
	public SelectorLocation getOwnSelector()
	{
		if (ownSelector == null)
		{
			// A FromEntry is created on the fly when the first element is not indexed. The
			// resulting selector is the entry's alias, a dot and the id column; it is cached for
			// later calls.
			FromEntry fromEntry = getOriginalFromLocations().get(getFirstFromElement().getUniqueName());
			if (fromEntry == null)
			{
				fromEntry = new FromEntry(core, getMetaData(), getFirstFromElement());
			}
			String name = fromEntry.getAlias() + '.' + metaModel.getIdColumn();
			ownSelector = new SelectorLocation(name);
			ownSelector.setAccessToAll();
			// The entry that supplies the id column is marked as used.
			fromEntry.markUsed();
		}
		return ownSelector;
	}

	@Override
	public SelectorLocation getSelectorForObject(IMetaObject object, String alias)
	{
		SelectorLocation selector;
		FromEntry fromEntry;
		if (object.getSuperObject() == null)
		{
			selector = new SelectorLocation(alias + '.' + metaModel.getIdColumn());
			// For a root object, the entry is looked up by object name when the alias equals the
			// object's default alias, and by the alias otherwise.
			if (metaModel.getDefaultAlias(object.getName()).equals(alias))
			{
				fromEntry = getOriginalFromLocations().get(object.getName());
			}
			else
			{
				fromEntry = getOriginalFromLocations().get(alias);
			}
		}
		else
		{
			IMetaObject rootObject;
			// For a subtype, the hierarchy is walked to the root. The selector uses the alias of
			// the join resolved from the object to that root, and the join is applied only when
			// the resolver reports it as new.
			for (rootObject = object; rootObject.getSuperObject() != null; rootObject = rootObject.getSuperObject())
			{
				// jump to top of hierarchy
			}
			JoinResolver joinResolver = getJoinResolver();
			JoinClauseElement joinElement = joinResolver.resolveJoin(object, rootObject, alias);
			String resultAlias = joinElement.getFromLocation().getUniqueName();
			selector = new SelectorLocation(resultAlias + '.' + metaModel.getIdColumn());
			if (!joinResolver.isExisting())
			{
				joinManager.applyJoinElement(joinElement);
			}
			fromEntry = getOriginalFromLocations().get(resultAlias);
		}
		selector.setAccessToAll();
		if (fromEntry != null)
		{
			fromEntry.markUsed();
		}
		return selector;
	}

	@Override
	public SelectorLocation createAssociationSelector(IMetaObject object, String alias, IMetaAssociation association)
	{
		IMetaObject rootObject;
		for (rootObject = object; rootObject.getSuperObject() != null; rootObject = rootObject.getSuperObject())
		{
			// jump to top of hierarchy
		}
		String rootAlias = metaModel.getTableAlias(rootObject);
		// The bind alias is "sec", a fresh id and the root name, made unique by the metadata, for
		// example "sec5" followed by the root object's name.
		StringBuilder bindName = new StringBuilder();
		bindName.append("sec");
		bindName.append(nextId());
		bindName.append(rootObject.getName());
		String bindTable = metaModel.getUniqueAlias(bindName.toString());
		FromLocation from = new FromLocation(rootAlias, bindTable);

		AssociationContext assocContext = new AssociationContext(core, metaModel, association, object);
		WhereClause joinWhere = new WhereClause();
		// The join condition equates the bind table's "id" column with the association column on
		// the given alias. The right-hand selector is registered so the rewriter sees it.
		String idColumn = metaModel.getColumnName(rootObject.getName(), "id");
		SelectorLocation lhs = new SelectorLocation(bindTable + '.' + idColumn);

		SelectorLocation rhs = new SelectorLocation(alias + '.' + assocContext.getColumnName());
		addSelectorLocation(rhs);
		joinWhere.addItem(new WhereTerm(WhereTerm.WhereTermOperatorType.EQUAL, lhs, rhs));
		// A left outer join is used, so rows without an associated object are kept.
		JoinClauseElement joinElement = new JoinClauseElement(JoinOperator.JoinOperatorType.LEFT_OUTER, from, joinWhere);

		joinManager.applyJoinElement(joinElement);

		// The returned selector points at the bind table's id column and is marked access-to-all.
		SelectorLocation accessSelector = new SelectorLocation(bindTable + '.' + metaModel.getIdColumn());
		accessSelector.setAccessToAll();
		FromEntry fromEntry = getOriginalFromLocations().get(bindTable);
		if (fromEntry != null)
		{
			fromEntry.markUsed();
		}
		return accessSelector;
	}

	@Override
	public Map<String, PrimitiveSelector> getPrimitiveSelectors()
	{
		return primitiveSelectors;
	}

	@Override
	public JoinResolver getJoinResolver()
	{
		return joinResolver;
	}

	@Override
	public final WhereClauseRewriter getWhereRewriter()
	{
		if (whereRewriter == null)
		{
			whereRewriter = new WhereClauseRewriter(this);
		}
		return whereRewriter;
	}

	@Override
	public final NestedQueryHandler getNestedQueryHandler()
	{
		return nestedQueryHandler;
	}

	@Override
	public final boolean isEntityResult()
	{
		if (entityResult == null)
		{
			ResultType resultType = context.resultType;
			// A missing result type counts as an entity result; the answer is cached.
			entityResult = (resultType == null) ? true : resultType == ResultType.ENTITY;
		}
		return entityResult;
	}

	@Override
	public final int nextId()
	{
		// Ids always come from the topmost factory, so they stay unique across nested queries; a
		// root factory returns 1, 2, 3 and so on.
		if (context.parent != null)
		{
			return context.parent.nextId();
		}
		else
		{
			return ++idCounter;
		}
	}

	@Override
	public IGetRequest getRetrieveRequest()
	{
		return context.request;
	}

	@Override
	public QueryContext getParentContext()
	{
		return context.parent;
	}

	@Override
	public DependentRetrievalQuery getQueryContext()
	{
		return context;
	}

	@Override
	public void addSelectorLocation(SelectorLocation loc)
	{
		if (selectorLocations == null)
		{
			selectorLocations = ArrayListMultimap.create();
		}
		// Duplicates are kept, and several selectors can share one alias.
		String alias = loc.getAlias() != null ? loc.getAlias() : loc.getName();
		selectorLocations.put(alias, loc);
	}

	@SuppressWarnings("unchecked")
	public Collection<SelectorLocation> getSelectorLocations(SelectorLocation selectorLocation){
		Collection selectors;
		// Returns an empty list when nothing has been registered; otherwise returns the multimap's
		// values for the selector's alias or name.
		if(selectorLocations == null){
			selectors = new ArrayList<>(0);
		} else {
			String alias = selectorLocation.getAlias() != null ? selectorLocation.getAlias() : selectorLocation.getName();
			selectors = selectorLocations.get(alias);
		}
		return selectors;
	}

	@Override
	public Set<UUID> getAccessRightIds()
	{
		return accessRightIds;
	}

	@Override
	public ICore getCore()
	{
		return this.core;
	}

	@Override
	public QueryParser getQueryParser()
	{
		return context.getQueryParser();
	}
}
