/*
 * Translates an XPath-style retrieval string into a SelectQuery tree. buildQuery parses the text
 * with MxPathASTBuilder and passes the tree through PathQueryRewriter. fillPathQueryWithAggregate
 * then takes the last segment that is not a trailing attribute as the FROM table and builds its
 * selected column, and fillPathJoins walks back toward the first segment, adding inner joins and
 * each segment's predicates. Predicates become where items through buildWhereItem and its helpers,
 * which resolve nested paths with resolvePath and may move conditions into ID subqueries. Aliases
 * are drawn from aliasCounter and checked against usedAliases, both kept on the instance and never
 * reset, so a second buildQuery call continues from the aliases already taken.
 */
package com.dravivo;

import com.google.common.collect.Lists;
import com.dravivo.connectionbus.retrieve.query.oql.AggregateExpr;
import com.dravivo.connectionbus.retrieve.query.oql.DatePartType;
import com.dravivo.connectionbus.retrieve.query.oql.ExtendedFunction;
import com.dravivo.connectionbus.retrieve.query.oql.FromClause;
import com.dravivo.connectionbus.retrieve.query.oql.FromClauseElement;
import com.dravivo.connectionbus.retrieve.query.oql.FromLocation;
import com.dravivo.connectionbus.retrieve.query.oql.JoinClause;
import com.dravivo.connectionbus.retrieve.query.oql.JoinClauseElement;
import com.dravivo.connectionbus.retrieve.query.oql.JoinOperator;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumn;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumnGroup;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumns;
import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.connectionbus.retrieve.query.oql.SelectorLocation;
import com.dravivo.connectionbus.retrieve.query.oql.SubQuery;
import com.dravivo.connectionbus.retrieve.query.oql.ValueBoolean;
import com.dravivo.connectionbus.retrieve.query.oql.ValueFloat;
import com.dravivo.connectionbus.retrieve.query.oql.ValueInt;
import com.dravivo.connectionbus.retrieve.query.oql.ValueNull;
import com.dravivo.connectionbus.retrieve.query.oql.ValueSequence;
import com.dravivo.connectionbus.retrieve.query.oql.ValueString;
import com.dravivo.connectionbus.retrieve.query.oql.WhereClause;
import com.dravivo.connectionbus.retrieve.query.oql.WhereClauseItem;
import com.dravivo.connectionbus.retrieve.query.oql.WhereTerm;
import com.dravivo.core.component.ICore;
import com.dravivo.languages.expressions.AggregateFunction;
import com.dravivo.languages.expressions.BinaryExpr;
import com.dravivo.languages.expressions.Expr;
import com.dravivo.languages.expressions.FunctionCallExpr;
import com.dravivo.languages.expressions.LiteralExpr;
import com.dravivo.languages.expressions.UnaryExpr;
import com.dravivo.languages.mxpath.MxPathASTBuilder;
import com.dravivo.languages.mxpath.ast.MxPathQuery;
import com.dravivo.languages.mxpath.ast.PathExpr;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.util.names.NameUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class XPathToOqlConverter {
	
	private final String xpath;
	/**
	 * Incremented by every generateAlias call, including retries inside uniqueAlias, so generated
	 * aliases start at x1 and numbers can be skipped.
	 */
	private int aliasCounter;
	
	/**
	 * A final path identifier equal to either token (case-sensitive) makes resolvePath return a
	 * null path, which toSelectColumn turns into ValueNull; comparisons against it then become IS
	 * tests.
	 */
	private static final String NULL_TOKEN = "NULL";
	private static final String EMPTY_TOKEN = "empty";
	private static final String ID_NAME = "ID";
	/**
	 * Length limit passed to NameUtil.shortenName for every generated alias.
	 */
	private static final int MAX_ALIAS_LENGTH = 30;
	
	/**
	 * Every name or alias handed out by uniqueAlias is recorded here, including plain names
	 * reserved optimistically, so later calls on this instance don't reuse them. The constructor
	 * copies the caller's set into this one, so additions made here stay local.
	 */
	private final Set<String> usedAliases = new HashSet<String>();
	/**
	 * Only consulted in fillPathJoins for non-aggregate queries: when true, no restricting ID
	 * subquery is built and predicates are added to the main query.
	 */
	private boolean skipAliasing;
	private final PathQueryRewriter pathRewriter;
	
	private ILogNode logger;
	
	/**
	 * A null usedAliases starts with no reserved names. The rewriter is built once per converter
	 * from the given core.
	 */
	public XPathToOqlConverter(ICore core, ILogNode logger, String xpath, Set<String> usedAliases, boolean skipAliasing) {
		this.logger = logger;
		this.xpath = xpath;
		this.pathRewriter = new PathQueryRewriter(core);
		this.skipAliasing = skipAliasing;
		if (usedAliases != null)
			this.usedAliases.addAll(usedAliases);
	}
	
	/**
	 * Parses the stored text, lets the rewriter transform the tree, then fills a fresh
	 * SelectQuery. The trace message is formatted only when trace logging is on, because
	 * formatting renders the whole query.
	 */
	public SelectQuery buildQuery() {
		MxPathASTBuilder mxpathToAstConverter = new MxPathASTBuilder();
		MxPathQuery pathQuery = mxpathToAstConverter.buildMxPathQueryAST(null,this.getXPath());
		pathQuery = pathRewriter.rewrite(pathQuery);
		
		SelectQuery selectQueryResult = new SelectQuery();
		fillQuery(selectQueryResult, pathQuery);
		if (logger.isTraceEnabled())
			logger.trace(String.format("Parsed XPath text query '%s' to '%s'", this.xpath, selectQueryResult));
		
		return selectQueryResult;
	}
	
	/**
	 * Both branches reach fillPathQueryWithAggregate; the aggregate function, or null, decides the
	 * default column and whether subqueries are built per segment.
	 */
	private void fillQuery(SelectQuery queryResult, MxPathQuery pathQuery) {
		if (pathQuery.aggregateFunction() != null) {
			fillAggregateQuery(queryResult, pathQuery);
		} else {
			fillPathQuery(queryResult, pathQuery);
		}
	}
	
	private void fillAggregateQuery(SelectQuery queryResult, MxPathQuery pathQuery) {
		fillPathQueryWithAggregate(queryResult, pathQuery, pathQuery.aggregateFunction());
	}
	
	/**
	 * Builds SELECT * FROM ? WHERE ID = 'x' for one id, or ID IN ('a', 'b') for several, replacing
	 * any select, from and where already on the query.
	 */
	private void fillIdQuery(SelectQuery queryResult, Expr expr) {
		// Handles an id function parameter: a quoted single id or a space separated list of ids
		if (!(expr instanceof LiteralExpr))
			throw new RuntimeException("Unknown id function parameter: " + expr.getClass());
		String id = String.valueOf(((LiteralExpr) expr).evaluateExpression(null, null));
		// Drops the first and last characters of the literal text, the quotes around the ids; text
		// shorter than two characters makes substring throw.
		id = id.substring(1, id.length() - 1);
		String[] guids = id.split(" ");
		// Splitting is on single spaces: 'a b' gives two ids and an IN list, while text without
		// spaces keeps EQUAL and compares against the whole stripped text.
		boolean simpleFormat = guids.length <= 1;
		SelectorLocation item = new SelectorLocation("*");
		SelectColumns selectedItems = new SelectColumns();
		selectedItems.addColumns(new SelectColumn[] {item});
		FromLocation entity = new FromLocation("?");
		FromClause fromItems = new FromClause();
		fromItems.addElements(new FromClauseElement[] {entity});
		queryResult.setSelectColumns(selectedItems);
		queryResult.setFrom(fromItems);
		
		WhereClause where = new WhereClause(WhereClause.WhereClauseOperatorType.AND);
		WhereTerm.WhereTermOperatorType operatorId = (simpleFormat) ? 
				WhereTerm.WhereTermOperatorType.EQUAL : WhereTerm.WhereTermOperatorType.IN;
		WhereTerm idTerm = new WhereTerm(operatorId);
		idTerm.setLeftElementField(new SelectorLocation(ID_NAME));
		if (simpleFormat)
			idTerm.setRightElementField(new ValueString(id));
		else {
			ValueSequence guidSequence = new ValueSequence();
			for (String guid : guids) {
				guidSequence.addValue(new ValueString(guid));
			}
			idTerm.setRightElementField(guidSequence);
		}
		where.addItem(idTerm);
		queryResult.setWhere(where);
	}
	
	private void fillPathQuery(SelectQuery queryResult, MxPathQuery pathQuery) {
		fillPathQueryWithAggregate(queryResult, pathQuery, null);
	}
	
	private void fillPathQueryWithAggregate(SelectQuery queryResult, MxPathQuery pathQuery, AggregateFunction aggregate) {
		List<PathExpr> pathExprs = Lists.newArrayList();
		collectPathExprs(pathExprs, pathQuery.pathExpr());

		int length = pathExprs.size();
		// The parity of the count decides whether the last segment is a column name. With 4
		// segments firstIndex is 2 and index 3 is the column; with 3 segments firstIndex is also 2
		// and no attribute is named.
		boolean lastAttributeSet = (length % 2 == 0);
		int firstIndex = (lastAttributeSet) ? length - 2 : length - 1;
		String lastAttr = (lastAttributeSet) ? pathExprs.get(firstIndex + 1).identifier() :
			((aggregate != null) ? ID_NAME : "*");
		String firstSegment = pathExprs.get(firstIndex).identifier();
		// Optimistic: when this name has not been used yet, null comes back and the table is
		// referred to by its own name; otherwise a generated alias made of 'x', the counter and
		// the name is used.
		String firstAlias = uniqueAlias(firstSegment, true);
		
		setPathSelector(queryResult, firstSegment, firstAlias, lastAttr, aggregate);
		TableRef tableRef = (firstAlias == null) ? new TableRef(firstSegment) :
			new TableRef(firstSegment, firstAlias);
		
		// Joins and predicates are added on the selected entity's own name, or on the generated
		// alias when uniqueAlias returned one.
		fillPathJoins(queryResult, pathExprs, firstIndex, tableRef, aggregate != null);
	}
	
	/**
	 * Flattens the subpath chain into list order, top element at index 0; recursion depth equals
	 * the number of segments.
	 */
	private void collectPathExprs(List<PathExpr> pathExprs, PathExpr expr) {
		pathExprs.add(expr);
		if (expr.getSubpath() != null)
			collectPathExprs(pathExprs, expr.getSubpath());
	}
	
	/**
	 * Installs a single column and a single FROM location, replacing whatever the query had. The
	 * column path is alias/attr when an alias exists, else table/attr.
	 */
	private void setPathSelector(SelectQuery queryResult, String firstSegment, String firstAlias, String lastAttr, 
			AggregateFunction function) {
		SelectColumn col;
		if (firstAlias == null)
			col = new SelectorLocation(firstSegment + "/" + lastAttr);
		else
			col = new SelectorLocation(firstAlias + "/" + lastAttr);
		if (function != null) {
			AggregateExpr aggregate = new AggregateExpr(function, col);
			col = aggregate;
			// Aggregating whole objects through * or ID is made distinct, and setAccessToAll is
			// applied in the same case only.
			if ("*".equals(lastAttr) || ID_NAME.equalsIgnoreCase(lastAttr)) {
				aggregate.setDistinctAggregate(true);
				aggregate.setAccessToAll();
			}
			// The result column always gets a freshly generated alias built from the function
			// name, never the plain name, because optimistic is false.
			col.setAlias(uniqueAlias(function.name(), false));
		}
		SelectColumns cols = new SelectColumns(new SelectColumn[] {col});
		FromLocation mainLoc = new FromLocation(firstSegment, firstAlias);
		FromClause froms = new FromClause();
		froms.addElements(new FromClauseElement[] {mainLoc});
		queryResult.setSelectColumns(cols);
		queryResult.setFrom(froms);
	}

	/**
	 * Without an aggregate, subquery-needing predicates anywhere in the path move all joins and
	 * predicates into one ID subquery that restricts the main table. With an aggregate, the main
	 * query keeps its joins and only the predicates of a segment that needs it go into a separate
	 * subquery for that segment.
	 */
	private void fillPathJoins(SelectQuery queryResult, List<PathExpr> pathExprs, int firstIndex, TableRef tableRef, boolean aggregate) {
		SelectQuery restrictingQuery;
		
		// The path expressions are walked from the first entity back to the top element.
		// Each step has an identifier and a list of predicates; a join segment is added
		// whenever a step with predicates (or the top element) is reached.
		//
		// When any predicate needs a subquery, the IDs of the table are restricted by a
		// separate subquery, and the predicates are added to that subquery.
			
		if (!aggregate) {
			// tableRef is switched to the subquery's alias so the joins and predicates below refer
			// to the inner table, not the outer one.
			if (!skipAliasing && anyNeedsSubquery(pathExprs)) {
				String idAlias = uniqueAlias(tableRef.getEffectiveName(), false);
				restrictingQuery = buildIdSubquery(queryResult, tableRef, idAlias);
				tableRef = new TableRef(tableRef.getTable(), idAlias);
			} else {
				restrictingQuery = queryResult;
			}
		} else {
			restrictingQuery = queryResult;
		}
			
		int currentExpr = firstIndex;
		// Walks from the selected segment down to index 0. For [A, r, B] with a predicate on A:
		// B's predicates attach to B at i = 2, nothing happens at i = 1, and at i = 0 a join over
		// B/r/A is added and A's predicates attach to that join's reference.
		for (int i = firstIndex; i >= 0; i--) {
			PathExpr iPath = pathExprs.get(i);
			List<Expr> predicates = iPath.getExpressions();
			boolean isTopElement = (i == 0);
			boolean endOfLoop = (isTopElement || predicates.size() > 0);
			// A join is added only when the walk stops at a segment other than the one it last
			// joined to, so segments without predicates are folded into the next join's path
			// instead of getting joins of their own.
			if (endOfLoop && i != currentExpr) {
				tableRef = addJoinSegment(restrictingQuery, tableRef, pathExprs, currentExpr - 1, i);
				currentExpr = i;
			}
			
			SelectQuery predicateTargetQuery;
			TableRef predicateTargetTable;
			// The subquery is built fresh for each such segment, so two segments needing one give
			// two separate IN restrictions on the outer query.
			if (aggregate && expressionNeedsSubquery(iPath)) {
				String idAlias = uniqueAlias(tableRef.getEffectiveName(), false);
				predicateTargetQuery = buildIdSubquery(queryResult, tableRef, idAlias);
				predicateTargetTable = new TableRef(tableRef.getTable(), idAlias);
			} else {
				predicateTargetQuery = restrictingQuery;
				predicateTargetTable = tableRef;
			}
			for (Expr predicate : predicates) {
				addPredicate(predicateTargetQuery, predicateTargetTable, predicate, null);
			}
		}
	}
	
	/**
	 * Adds to the outer where clause, creating it when absent: "effective.ID IN (SELECT alias.ID FROM
	 * table alias)". Returns the inner query so callers put their conditions there.
	 */
	private SelectQuery buildIdSubquery(SelectQuery queryResult, TableRef tableRef, String idAlias) {
		SelectColumn targetIdCol = new SelectorLocation(idAlias + ".ID");
		SelectColumn restrictingIdCol = new SelectorLocation(tableRef.getEffectiveName() + ".ID");
		
		
		SelectQuery idQuery = new SelectQuery();
		idQuery.setSelectColumns(new SelectColumns(new SelectColumn [] {targetIdCol}));
		
		FromLocation idFrom = new FromLocation(tableRef.getTable(), idAlias);
		idQuery.setFrom(new FromClause(new FromClauseElement [] {idFrom}));
		
		WhereTerm restrictingInTerm = new WhereTerm(WhereTerm.WhereTermOperatorType.IN);
		restrictingInTerm.setLeftElementField(restrictingIdCol);
		restrictingInTerm.setRightElementField(new SubQuery(idQuery));
		restrictingInTerm.setConstraintsQueryTerm(true);
		
		// An existing where clause is reused, so repeated calls add one IN term each to the same
		// clause.
		WhereClause restrictingWhere = queryResult.getWhere();
		if (restrictingWhere == null) {
			restrictingWhere = new WhereClause();
			queryResult.setWhere(restrictingWhere);
		}
		restrictingWhere.addItem(restrictingInTerm);
		return idQuery;
	}
	
	/**
	 * Adds an inner join whose location starts at leftRef's effective name and lists the
	 * identifiers from index from to index to inclusive, in that direction, and returns a
	 * reference to the last identifier, under a generated alias when its plain name is taken. For
	 * leftRef C, from 3, to 0 over [A, r, B, s, C] the location is C/s/B/r/A.
	 */
	private TableRef addJoinSegment(SelectQuery queryResult, TableRef leftRef, List<PathExpr> pathExprs, int from, int to) {
		String alias = null;
		String as = null;
		StringBuilder builder = new StringBuilder();
		// The loop visits both ends whichever way it runs, so index to is always reached and the
		// alias is always taken from it.
		int step = (from < to) ? 1 : -1;
		int first = from;
		int last = to + step;
		boolean aliased = false;
		
		builder.append(leftRef.getEffectiveName());
		for (int prev = first; prev != last; prev += step) {
			builder.append('/');
			PathExpr prevExpr = pathExprs.get(prev);
			// Only even positions whose first predicate is a call named reversed get the '@'
			// marker in front of their identifier.
			if (prev % 2 == 0 && hasReversedAxis(prevExpr))
				builder.append('@');
			String prevAttr = prevExpr.identifier();
			builder.append(prevAttr);
			if (prev == last - step) {
				alias = uniqueAlias(prevAttr, true);
				as = prevAttr;
				aliased = true;
			}
		}
		if (! aliased)
			alias = leftRef.getEffectiveName();
		FromLocation loc = new FromLocation(builder.toString(), alias);
		JoinClauseElement element = new JoinClauseElement(JoinOperator.JoinOperatorType.INNER);
		element.setFromLocation(loc);
		addJoin(queryResult, element);
		return new TableRef(as, alias);
	}

	/**
	 * With a resolution, conditions collect in its own clause instead of the query's where, so the
	 * caller decides where they go; joins made while building the item still go onto queryResult.
	 */
	private void addPredicate(SelectQuery queryResult, TableRef tableRef, Expr predicate, 
			PathResolution resolution) {
		WhereClause whereResult;
		if (resolution == null) {
			whereResult = queryResult.getWhere();
			if (whereResult == null) {
				whereResult = new WhereClause(WhereClause.WhereClauseOperatorType.AND);
				queryResult.setWhere(whereResult);
			}
		} else {
			whereResult = resolution.conditions;
			if (whereResult == null) {
				whereResult = new WhereClause(WhereClause.WhereClauseOperatorType.AND);
				resolution.conditions = whereResult;
			}
		}
		WhereClauseItem itemExpr = buildWhereItem(queryResult, tableRef, predicate);
		if (itemExpr != null)
			whereResult.addItem(itemExpr);	
	}
	
	/**
	 * Creates an AND where clause on first use, then appends.
	 */
	private void addWhereItem(SelectQuery queryResult, WhereClauseItem item) {
		WhereClause where = queryResult.getWhere();
		if (where == null) {
			where = new WhereClause(WhereClause.WhereClauseOperatorType.AND);
			queryResult.setWhere(where);
		}
		where.addItem(item);		
	}

	private WhereTerm buildSubqueryTerm(TableRef tableRef, Expr expr) {
		return buildCorrelatedTerm(tableRef, expr, false);
	}

	/**
	 * Builds a correlated subquery over a fresh alias r of the same table T: SELECT r.ID FROM T r
	 * WHERE r.ID = t.ID AND cond, where cond is expr translated against r, so any joins expr needs
	 * are placed inside the subquery. With exists true the result is EXIST (subquery); otherwise
	 * it is t.ID IN (subquery), flagged as a constraint term.
	 */
	private WhereTerm buildCorrelatedTerm(TableRef tableRef, Expr expr, boolean exists) {
		String rightAlias = uniqueAlias(tableRef.getTable(), false);
		
		// Subquery
		SelectColumn rightIdCol = new SelectorLocation(rightAlias + ".ID");
		SelectColumn leftIdCol = new SelectorLocation(tableRef.getEffectiveName() + ".ID");
		
		SelectQuery subQuery = new SelectQuery();
		subQuery.setSelectColumns(new SelectColumns(new SelectColumn [] {rightIdCol}));
		
		FromLocation subFrom = new FromLocation(tableRef.getTable(), rightAlias);
		subQuery.setFrom(new FromClause(new FromClauseElement [] {subFrom}));
		
		WhereClauseItem whereItem = buildWhereItem(subQuery, new TableRef(tableRef.getTable(), rightAlias), expr);
		if (whereItem != null)
			addWhereItem(subQuery, whereItem);
		WhereTerm linkTerm = new WhereTerm(WhereTerm.WhereTermOperatorType.EQUAL, rightIdCol, leftIdCol);
		if (subQuery.getWhere() == null)
			subQuery.setWhere(new WhereClause());
		// The link term goes first, ahead of the translated condition; when expr yielded nothing,
		// the where holds the link alone.
		subQuery.getWhere().getItems().add(0, linkTerm);
		
		WhereTerm result = (exists ? 
				new WhereTerm(WhereTerm.WhereTermOperatorType.EXIST) :
				new WhereTerm(WhereTerm.WhereTermOperatorType.IN));
		if (!exists) {
			result.setLeftElementField(leftIdCol);
			result.setConstraintsQueryTerm(true);
		}
		result.setRightElementField(new SubQuery(subQuery));
		return result;
	}

	private boolean anyNeedsSubquery(List<PathExpr> pathExprs) {
		for (PathExpr path : pathExprs) {
			if (expressionNeedsSubquery(path)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean expressionNeedsSubquery(PathExpr x) {
		for (Expr condition : (List<Expr>) (List) x.getExpressions()) {
			if (needsSubquery(condition))
				return true;
		}
		return false;
	}

	/**
	 * Decides whether a predicate reaches beyond the current table: a path with more than one
	 * segment, a single segment whose identifier contains a dot, or such a path inside either side
	 * of a binary expression or as the first argument of a string-match, length or date-part
	 * function. Literals, unary expressions, not, true, false and argumentless calls yield false;
	 * an unknown function name with arguments makes fromName throw.
	 */
	private boolean needsSubquery(Expr predicate) {
		if (predicate instanceof FunctionCallExpr) {
			FunctionCallExpr func = (FunctionCallExpr) predicate;
			List<Expr> parameters = func.getParameters();

			if (parameters.size() < 1) 
				return false;
			else {
				switch(XPathFunction.fromName(func.getFunctionName())) {
				case CONTAINS:
				case STARTS_WITH:
				case ENDS_WITH:
				case LENGTH:
				case YEAR_FROM_DATETIME:
				case MONTH_FROM_DATETIME:
				case DAY_FROM_DATETIME:
				case HOURS_FROM_DATETIME:
				case MINUTES_FROM_DATETIME:
				case SECONDS_FROM_DATETIME:
				case QUARTER_FROM_DATETIME:
				case DAY_OF_YEAR_FROM_DATETIME:
				case WEEK_FROM_DATETIME:
				case WEEKDAY_FROM_DATETIME:
					return needsSubquery(parameters.get(0));
				default:
				}
			}
		} else if (predicate instanceof BinaryExpr) {
			BinaryExpr binary = (BinaryExpr) predicate;
			return needsSubquery(binary.getLHS()) || needsSubquery(binary.getRHS());
		} else if (predicate instanceof PathExpr) {
			PathExpr path = (PathExpr) predicate;
			List<PathExpr> pathExprs = Lists.newArrayList();
			collectPathExprs(pathExprs, path);
			// Example: Name gives false, Mod.Rel gives true, and Rel/Target gives true.
			if (pathExprs.size() == 1) {
				return hasDottedIdentifier(pathExprs.get(0));
			} else if (pathExprs.size() > 1) {
				return true;
			}
		}

		return false;
	}
	
	private boolean hasDottedIdentifier(PathExpr pathExpr) {
		return pathExpr.identifier().indexOf('.') > -1;
	}

	/**
	 * Dispatches on expression type: and/or go to buildLogicalClause, any other binary operator to
	 * buildComparisonTerm. Literals and unary expressions are not valid predicates at this level
	 * and throw.
	 */
	private WhereClauseItem buildWhereItem(SelectQuery queryResult, TableRef tableRef, Expr predicate) {
		if (predicate instanceof FunctionCallExpr) {
			return buildFunctionItem(queryResult, tableRef, (FunctionCallExpr)predicate);
		} else if (predicate instanceof BinaryExpr) {
			BinaryExpr binaryPred = (BinaryExpr) predicate;
			if ("or".equalsIgnoreCase(binaryPred.getOperator()) ||
					"and".equalsIgnoreCase(binaryPred.getOperator()))
				return buildLogicalClause(queryResult, tableRef, binaryPred);
			else 
				return buildComparisonTerm(queryResult, tableRef, binaryPred);		
		} else if (predicate instanceof PathExpr) {
			PathExpr pathPred = (PathExpr) predicate;
			return buildPathItem(queryResult, tableRef, pathPred);
		} else {
			throw new RuntimeException("Unknown predicate expression type: "
					+ predicate);
		}
	}
	
	/**
	 * Combines both sides under the parsed operator. Returns null only when both sides produce
	 * nothing; a single surviving side still comes back wrapped in a clause of its own.
	 */
	private WhereClause buildLogicalClause(SelectQuery queryResult,
			TableRef tableRef, BinaryExpr binaryPred) {
		
		Expr leftPred = binaryPred.getLHS();		
		Expr rightPred = binaryPred.getRHS();
		
		WhereClause.WhereClauseOperatorType whereClauseType = WhereClause.WhereClauseOperatorType.parse(binaryPred.getOperator());

		WhereClauseItem leftTerm = null;
		WhereClauseItem rightTerm = null;
		// Under or, a side that needs joins is wrapped in a correlated IN subquery so its joins
		// stay inside that subquery; inner joins added to the main query would also filter out the
		// rows the other side could match.
		if (WhereClause.WhereClauseOperatorType.OR.equals(whereClauseType)) {
			if (needsSubquery(leftPred)) {
				leftTerm = buildSubqueryTerm(tableRef, leftPred);
			} else {
				leftTerm = buildWhereItem(queryResult, tableRef, leftPred);
			}
			// A right side that is itself an or is built directly instead, so each of its operands
			// gets the same subquery check in the recursive call.
			if (needsSubquery(rightPred) && ! isOrExpression(rightPred)) {
				rightTerm = buildSubqueryTerm(tableRef, rightPred);
			} else {
				rightTerm = buildWhereItem(queryResult, tableRef, rightPred);
			}
		} else {
			leftTerm = buildWhereItem(queryResult, tableRef, leftPred);
			rightTerm = buildWhereItem(queryResult, tableRef, rightPred);
		}
		
		if (leftTerm == null && rightTerm == null)
			return null;

		
		WhereClause resultClause = new WhereClause();
		resultClause.setWhereClauseOperatorType(whereClauseType);
		if (leftTerm != null)
			mergeClauseItem(resultClause, leftTerm);
		if (rightTerm != null)
			mergeClauseItem(resultClause, rightTerm);
		return resultClause;
	}

	private boolean isOrExpression(Expr expr) {
		if (expr instanceof BinaryExpr) {
			return "or".equalsIgnoreCase(((BinaryExpr)expr).getOperator());
		}
		return false;
	}

	private void mergeClauseItem(WhereClause whereClause, WhereClauseItem item) {
		// We can merge only 'and' / 'or' where clause items (i.e. implicit clause)
		if (item instanceof WhereClause && !item.mustDeny()) {
			WhereClause itemClause = (WhereClause)item;
			// Merging OR[a, b] into an OR clause adds a and b; into an AND clause it is added
			// whole. A one-item clause is unwrapped whatever its operator, and negated clauses are
			// never unwrapped, so their negation is kept.
			if (itemClause.getItems().size() == 1) {
				whereClause.addItem(itemClause.getItems().get(0));
			} else if (whereClause.getWhereClauseOperatorType().equals(itemClause.getWhereClauseOperatorType())) {
				for (WhereClauseItem subItem : (List<WhereClauseItem>) (List) itemClause.getItems())
					whereClause.addItem(subItem);
			} else {
				whereClause.addItem(item);
			}
		} else {
			whereClause.addItem(item);
		}
	}

	/**
	 * Only not, contains, starts-with, ends-with, true and false produce a condition here. Length
	 * and date-part functions work only as operands, so as a bare predicate they log a warning and
	 * return null, which callers drop.
	 */
	private WhereClauseItem buildFunctionItem(SelectQuery queryResult,
			TableRef tableRef, FunctionCallExpr functionPred) {
		WhereClauseItem result;
		String functionName = functionPred.getFunctionName();
		XPathFunction tokenType = XPathFunction.fromName(functionName);

		switch (tokenType) {
		case NOT:
			result = buildNotItem(queryResult, tableRef, functionPred);
			break;
		case CONTAINS:
		case STARTS_WITH:
		case ENDS_WITH:
			result = buildStringMatchTerm(queryResult, tableRef, functionPred, tokenType);
			break;
		case TRUE:
			result = booleanConstant(true);
			break;
		case FALSE:
			result = booleanConstant(false);
			break;
		default:
			result = null;
			logger.warn("Invalid XPath constraint function: " + functionName);
		}
			
		return result;
	}
	
	/**
	 * Known function names; fromName maps text to these and throws for anything else, so each
	 * caller that switches on the result fails on an unknown name before reaching its default
	 * branch.
	 */
	enum XPathFunction {
		NOT,
		TRUE,
		FALSE,
		CONTAINS,
		STARTS_WITH,
		ENDS_WITH,
		LENGTH,
		YEAR_FROM_DATETIME,
		MONTH_FROM_DATETIME,
		DAY_FROM_DATETIME,
		HOURS_FROM_DATETIME,
		MINUTES_FROM_DATETIME,
		SECONDS_FROM_DATETIME,
		QUARTER_FROM_DATETIME,
		DAY_OF_YEAR_FROM_DATETIME,
		WEEK_FROM_DATETIME,
		WEEKDAY_FROM_DATETIME;

		/**
		 * Converts the string name of the function to an enum value
		 * @param name the name of the function
		 * @return the XPathFunction enum constant corresponding to this function
		 */
		public static XPathFunction fromName(String name) {
			if (name.equals("not")) {
				return NOT;
			} else if ("true".equals(name)) {
				return TRUE;
			} else if ("false".equals(name)) {
				return FALSE;
			} else if (name.equals("contains")) {
				return CONTAINS;
			} else if (name.equals("starts-with")) {
				return STARTS_WITH;
			} else if (name.equals("ends-with")) {
				return ENDS_WITH;
			} else if (name.equals("string-length") || name.equals("length")) {
				// Both string-length and length map to LENGTH; all name matches are
				// case-sensitive.
				return LENGTH;
			} else if ("year-from-dateTime".equals(name)) {
				return YEAR_FROM_DATETIME;
			} else if ("month-from-dateTime".equals(name)) {
				return MONTH_FROM_DATETIME;
			} else if ("day-from-dateTime".equals(name)) {
				return DAY_FROM_DATETIME;
			} else if ("hours-from-dateTime".equals(name)) {
				return HOURS_FROM_DATETIME;
			} else if ("minutes-from-dateTime".equals(name)) {
				return MINUTES_FROM_DATETIME;
			} else if ("seconds-from-dateTime".equals(name)) {
				return SECONDS_FROM_DATETIME;
			} else if ("quarter-from-dateTime".equals(name)) {
				return QUARTER_FROM_DATETIME;
			} else if ("day-of-year-from-dateTime".equals(name)) {
				return DAY_OF_YEAR_FROM_DATETIME;
			} else if ("week-from-dateTime".equals(name)) {
				return WEEK_FROM_DATETIME;
			} else if ("weekday-from-dateTime".equals(name)) {
				return WEEKDAY_FROM_DATETIME;
			} else {
				throw new RuntimeException("Unknown predicate function: " + name);
			}
		}
	};
	
	/**
	 * Accepts exactly one argument. Cross-table arguments become a correlated EXIST subquery, so
	 * negation yields NOT EXISTS instead of negating a condition whose joins would still sit on
	 * the main query. The deny flag is toggled rather than set, so not(not(x)) comes back
	 * undenied. A null item, such as from a length call, passes through as null.
	 */
	private WhereClauseItem buildNotItem(SelectQuery queryResult,
			TableRef tableRef, FunctionCallExpr notPred) {
		WhereClauseItem item;
		List<Expr> parameters = notPred.getParameters();
		
		if (parameters.size() != 1) {
			throw new RuntimeException(
					"Invalid size of predicate function parameters: function: not, size: " + parameters.size());
		}
		
		Expr expr = parameters.get(0);

		if (needsSubquery(expr)) {
			item = buildCorrelatedTerm(tableRef, expr, true);
		} else {
			item = buildWhereItem(queryResult, tableRef, expr);
		}
		
		if (item instanceof WhereClause) {
			WhereClause notClause = (WhereClause)item;
			notClause.setDeny(!notClause.mustDeny());
		} else if (item instanceof WhereTerm) {
			WhereTerm term = (WhereTerm) item;
			term.setDeny(!term.mustDeny());
		}
		
		return item;
	}

	/**
	 * Requires a path first argument and a literal second one, otherwise throws. The path is
	 * resolved first so its joins exist, and any conditions from predicates inside it are added to
	 * queryResult's top-level where, not to the clause this term ends up in.
	 */
	private WhereTerm buildStringMatchTerm(SelectQuery queryResult,
			TableRef tableRef, FunctionCallExpr functionPred,
			XPathFunction tokenType) {
		List<Expr> parameters = functionPred.getParameters();
	
		if (parameters.size() != 2) {
			throw new RuntimeException(
					"Invalid size of predicate function parameters: function: contains, size: " + parameters.size());
		}
		
		Expr firstPart = parameters.get(0);
		Expr secondPart = parameters.get(1);

		if (firstPart instanceof PathExpr){
			// The first parameter is a path expression that can be complex (i.e. involve joins or subselects),
			// so we need to resolve it first:
			PathResolution pathResolution = resolvePath(queryResult, (PathExpr) firstPart, tableRef);
			String leftSelectorPath = pathResolution.path;
			if (pathResolution.conditions != null)
				addWhereItem(queryResult, pathResolution.conditions);
			
			if (secondPart instanceof LiteralExpr) {
				String rightPart = String.valueOf(((LiteralExpr) secondPart).evaluateExpression(null, null));
				// XML entities in the search text are decoded, so &amp; matches a literal
				// ampersand.
				rightPart = StringEscapeUtils.unescapeXml(rightPart);
				WhereTerm whereWithLike = new WhereTerm(WhereTerm.WhereTermOperatorType.LIKE); 
				SelectColumn left = new SelectorLocation(leftSelectorPath);
				whereWithLike.setLeftElementField(left);
				ValueString right = null;
				// contains(Name, 'ab') becomes Name LIKE '%ab%', starts-with gives 'ab%' and
				// ends-with gives '%ab'.
				switch (tokenType) {
				case CONTAINS:
					right = new ValueString('%' + rightPart + '%');
					break;
				case STARTS_WITH:
					right = new ValueString(rightPart + '%');
					break;
				case ENDS_WITH:
					right = new ValueString('%' + rightPart);
					break;
				default:
				}
				whereWithLike.setRightElementField(right);
				return whereWithLike;
			} else
				throw new RuntimeException("Unknown predicate function expression type of second parameter: " + secondPart);
		} else
			throw new RuntimeException("Unknown predicate function expression type of first parameter: " + firstPart);
	}

	/**
	 * A constant condition: the boolean value on the left of EQUAL with no right operand.
	 */
	private WhereClauseItem booleanConstant(boolean value) {
		return new WhereTerm(WhereTerm.WhereTermOperatorType.EQUAL, 
				ValueBoolean.getInstance(value), null);
	}
	
	/**
	 * Exactly one argument, converted like any comparison operand and wrapped as a LENGTH function
	 * item.
	 */
	private ExtendedFunction buildLengthFunction(SelectQuery queryResult,
			TableRef tableRef, FunctionCallExpr functionPred) {
		List<Expr> parameters = functionPred.getParameters();

		if (parameters.size() != 1) {
			throw new RuntimeException(
					"Invalid size of predicate function parameters: function: length, size: " + parameters.size());
		}
		SelectColumn column = toSelectColumn(queryResult, tableRef, parameters.get(0));
		ExtendedFunction result = new ExtendedFunction(ExtendedFunction.FunctionType.LENGTH);
		result.addItem(column);
		
		return result;
	}
	
	/**
	 * Exactly one argument; the date part is added first and the column second, so
	 * year-from-dateTime(Created) gives items YEAR then the Created column.
	 */
	private ExtendedFunction buildDatePartFunction(
			SelectQuery queryResult, TableRef tableRef, XPathFunction dateFunc, 
			FunctionCallExpr functionPred) {
		List<Expr> parameters = functionPred.getParameters();

		if (parameters.size() != 1) {
			throw new RuntimeException(
					"Invalid size of predicate function parameters: function: length, size: " + parameters.size());
		}
		SelectColumn column = toSelectColumn(queryResult, tableRef, parameters.get(0));
		DatePartType datePart = toDatePartType(dateFunc);
		ExtendedFunction result = new ExtendedFunction(ExtendedFunction.FunctionType.DATEPART);
		result.addItem(datePart);
		result.addItem(column);
		
		return result;
	}

	/**
	 * Only the ten date-part constants are accepted; any other constant throws.
	 */
	private DatePartType toDatePartType(XPathFunction function) {
		DatePartType result;
		switch(function) {
		case YEAR_FROM_DATETIME:
			result = DatePartType.YEAR;
			break;
		case MONTH_FROM_DATETIME:
			result = DatePartType.MONTH;
			break;
		case DAY_FROM_DATETIME:
			result = DatePartType.DAY;
			break;
		case HOURS_FROM_DATETIME:
			result = DatePartType.HOUR;
			break;
		case MINUTES_FROM_DATETIME:
			result = DatePartType.MINUTE;
			break;
		case SECONDS_FROM_DATETIME:
			result = DatePartType.SECOND;
			break;
		case QUARTER_FROM_DATETIME:
			result = DatePartType.QUARTER;
			break;
		case DAY_OF_YEAR_FROM_DATETIME:
			result = DatePartType.DAYOFYEAR;
			break;
		case WEEK_FROM_DATETIME:
			result = DatePartType.WEEK;
			break;
		case WEEKDAY_FROM_DATETIME:
			result = DatePartType.WEEKDAY;
			break;
		default:
			throw new DravivoRuntimeException("Unknown date part function: '" + function + '\'');
		}
		return result;
	}

	/**
	 * Both operands are converted before the operator is parsed, so any joins or conditions they
	 * need are added to queryResult first. A null right side turns any operator into IS: Name =
	 * empty gives Name IS NULL and Name != empty gives a denied IS, while a null left side keeps
	 * the parsed operator.
	 */
	private WhereTerm buildComparisonTerm(SelectQuery queryResult, TableRef tableRef,
			BinaryExpr binaryPred) {
		WhereTerm whereTerm = new WhereTerm();
		
		setLeftOperand(queryResult, tableRef, binaryPred.getLHS(), whereTerm);
		setRightOperand(queryResult, tableRef, binaryPred.getRHS(), whereTerm);

		WhereTerm.WhereTermOperatorType operatorType = 
				WhereTerm.WhereTermOperatorType.parse(binaryPred.getOperator());
		if (whereTerm.getRightElementField() != null && whereTerm.getRightElementField() instanceof ValueNull) {
			if (WhereTerm.WhereTermOperatorType.NOT_EQUAL.equals(operatorType)) {
				whereTerm.setDeny(true);
			}
			whereTerm.setWhereTermOperatorType(WhereTerm.WhereTermOperatorType.IS);
		} else {
			whereTerm.setWhereTermOperatorType(operatorType);
		}
		
		return whereTerm;
	}
	
	/**
	 * Throws when the expression converts to nothing, such as a not or contains call used as an
	 * operand, or arithmetic with an unconvertible side.
	 */
	private void setLeftOperand(SelectQuery queryResult, TableRef tableRef, Expr expr, WhereTerm term) {
		SelectColumn operand = toSelectColumn(queryResult, tableRef, expr);
		if (operand != null)
			term.setLeftElementField(operand);
		else {
			throw new RuntimeException("Unknown left predicate token: "
					+ expr);
		}
	}
	
	private void setRightOperand(SelectQuery queryResult, TableRef tableRef, Expr expr, WhereTerm term) {
		SelectColumn operand = toSelectColumn(queryResult, tableRef, expr);
		if (operand != null)
			term.setRightElementField(operand);
		else {
			throw new RuntimeException("Unknown right predicate token: "
					+ expr);
		}
	}
	
	/**
	 * Turns an operand into a column or value. Paths resolve through resolvePath, with joins added
	 * to queryResult and predicate conditions appended to its where; literals become typed values;
	 * unary minus negates numbers in place or marks the column; functions give LENGTH, DATEPART or
	 * boolean values; binary expressions give arithmetic groups or, for comparison operators, a
	 * nested WhereTerm. Returns null for anything else.
	 */
	private SelectColumn toSelectColumn(SelectQuery queryResult, TableRef tableRef, Expr expr) {
		SelectColumn operand = null;
		if (expr instanceof PathExpr) {
			PathResolution path = resolvePath(queryResult, (PathExpr)expr, tableRef);
			if (path.path != null)
				operand = new SelectorLocation(path.path);
			else
				operand = ValueNull.getInstance();
			if (path.conditions != null)
				addWhereItem(queryResult, path.conditions);
		} else if (expr instanceof LiteralExpr) {
			// String literals are unescaped from XML entities, so "&amp;" becomes "&". Long and
			// Double map to int and float values and null maps to ValueNull; any other type is
			// rejected.
			Object value = ((LiteralExpr) expr).evaluateExpression(null, null);
			if (value instanceof String) {
				String stringValue = value.toString();
				stringValue = StringEscapeUtils.unescapeXml(stringValue);
				operand = new ValueString(stringValue);
			} else if (value instanceof Long) {
				operand = new ValueInt((Long) value);
			} else if (value instanceof Double) {
				operand = new ValueFloat((Double) value);
			} else if (value != null) {
				throw new DravivoRuntimeException("Literal '" + value + "' not supported yet in XPath.");
			} else
				operand = ValueNull.getInstance();
		} else if (expr instanceof UnaryExpr) {
			// -5 becomes ValueInt -5 by negating the converted literal; for -Price the column is
			// kept and only marked with SUBTRACTION, which combineOperands reads later.
			operand = toSelectColumn(queryResult, tableRef, ((UnaryExpr)expr).getExpr());
			if (operand instanceof ValueInt) {
				ValueInt intValue = (ValueInt)operand;
				intValue.setValue(intValue.getValue() * -1L);
			} else if (operand instanceof ValueFloat) {
				ValueFloat floatValue = (ValueFloat)operand;
				floatValue.setValue(floatValue.getValue() * -1.0);
			} else {
				operand.setOperatorType(SelectColumn.OperatorType.SUBTRACTION);	
			}
		} else if (expr instanceof FunctionCallExpr) {
			FunctionCallExpr functionPred = (FunctionCallExpr) expr;
			XPathFunction tokenType = XPathFunction.fromName(functionPred.getFunctionName());
			
			switch (tokenType) {
			case LENGTH:
				operand = buildLengthFunction(queryResult, tableRef, functionPred);
				break;
			case YEAR_FROM_DATETIME:
			case MONTH_FROM_DATETIME:
			case DAY_FROM_DATETIME:
			case HOURS_FROM_DATETIME:
			case MINUTES_FROM_DATETIME:
			case SECONDS_FROM_DATETIME:
			case QUARTER_FROM_DATETIME:
			case DAY_OF_YEAR_FROM_DATETIME:
			case WEEK_FROM_DATETIME:
			case WEEKDAY_FROM_DATETIME:
				operand = buildDatePartFunction(queryResult, tableRef, tokenType, functionPred);
				break;
			case TRUE:
				operand = ValueBoolean.getInstanceTrue();
				break;
			case FALSE:
				operand = ValueBoolean.getInstanceFalse();
				break;
			default:
			}
		} else if (expr instanceof BinaryExpr) {
			BinaryExpr binaryPred = (BinaryExpr) expr;
			String operator = binaryPred.getOperator();
			// parse runs first and div and mod then override its result. A null op means the
			// operator is not arithmetic, and the expression is taken as a comparison.
			SelectColumn.OperatorType op = SelectColumn.OperatorType.parse(operator);
			if ("div".equals(operator)) {
				op = SelectColumn.OperatorType.DIVISION;
			} else if ("mod".equals(operator)) {
				op = SelectColumn.OperatorType.MODULO;
			} 
			if (op != null) {
				// This is a mathematical expression
				SelectColumn left = toSelectColumn(queryResult, tableRef, binaryPred.getLHS());
				SelectColumn right = toSelectColumn(queryResult, tableRef, binaryPred.getRHS());
				if (left == null || right == null)
					operand = null;
				else
					operand = combineOperands(op, left, right);
			} else {
				// This is a where clause
				operand = buildComparisonTerm(queryResult, tableRef, binaryPred);
			}
		}
		
		return operand;
	}
	
	/**
	 * Examples: a - -b gives [a, +b]; a + -b keeps [a, -b]; a * -b gives [a, group(-b) marked *];
	 * a * b just marks b with *.
	 */
	private SelectColumn combineOperands(SelectColumn.OperatorType op, SelectColumn left,
			SelectColumn right) {
		// The operator is stored on the right operand. If that operand already carries a unary
		// minus, subtracting it becomes addition, adding it stays a subtraction, and any other
		// operator takes it as a group of its own.
		if (SelectColumn.OperatorType.SUBTRACTION.equals(op) && SelectColumn.OperatorType.SUBTRACTION.equals(right.getOperatorType()))
			right.setOperatorType(SelectColumn.OperatorType.ADDITION);
		else if (SelectColumn.OperatorType.SUBTRACTION.equals(right.getOperatorType()) && !SelectColumn.OperatorType.ADDITION.equals(op))
			right = new SelectColumnGroup().add(right).setOperatorType(op);
		else if (!SelectColumn.OperatorType.SUBTRACTION.equals(right.getOperatorType()))
			right.setOperatorType(op);
		// The pair is always wrapped in a new group, so (a + b) * c becomes a group holding
		// group[a, +b] and c marked with multiplication.
		SelectColumnGroup col = new SelectColumnGroup();
		col.add(left);
		col.add(right);
		return col;
	}

	/**
	 * A bare path used as a condition. A NULL or empty path yields only the conditions collected
	 * inside it. A path with at most one slash, such as Order/Active, becomes an EQUAL term with
	 * only a left side; a longer one adds an inner join on the full path, so a matching row must
	 * exist there, and no term of its own.
	 */
	private WhereClauseItem buildPathItem(SelectQuery queryResult, TableRef tableRef,
			PathExpr pathPred) {
		WhereClauseItem pathItem = null;
		PathResolution pathResolution = resolvePath(queryResult, pathPred, tableRef);
			
		if (pathResolution.path == null)
			pathItem = pathResolution.conditions;
		else {
			WhereTerm pathWhere = null;
			if (StringUtils.countMatches(pathResolution.path, "/") <= 1) {
				pathWhere = new WhereTerm(WhereTerm.WhereTermOperatorType.EQUAL);
				pathWhere.setLeftElementField(new SelectorLocation(pathResolution.path));
			} else {
				// Create a join and set the alias, 
				String fullPath = pathResolution.path;
				FromLocation joinFrom = new FromLocation(fullPath);
				// A generated alias is set only when the path carried no predicate conditions.
				if (pathResolution.conditions == null) {
					joinFrom.setAlias(generateAlias(StringUtils.substringAfterLast(fullPath, "/")));
				}
				JoinClauseElement join = new JoinClauseElement(JoinOperator.JoinOperatorType.INNER);
				join.setFromLocation(joinFrom);
				addJoin(queryResult, join);
			}
			
			// If there are any where conditions, we need to forward them in the where
			// So, the pathItem for pathWhere (can still be null), should get AND'ed
			// with the conditions.
			if (pathResolution.conditions == null) {
				pathItem = pathWhere;
			} else {
				WhereClause andClause = new WhereClause(WhereClause.WhereClauseOperatorType.AND);
				andClause.addItem(pathWhere);
				andClause.addItem(pathResolution.conditions);
				pathItem = andClause;
			}	
		}
		
		return pathItem;
	}

	/**
	 * Turns a predicate path into a selector string relative to tableRef and records predicate
	 * conditions in the returned resolution. Name on table Order gives Order/Name; longer paths go
	 * through resolveSegments, which adds joins to queryResult. The path stays null when the last
	 * identifier is NULL or empty, in which case no joins are made, or when resolveSegments ends
	 * the path at a joined segment.
	 */
	private PathResolution resolvePath(SelectQuery queryResult, PathExpr pathPred, TableRef tableRef) {
		PathResolution pathResolution = new PathResolution();
		List<PathExpr> pathExprs = Lists.newArrayList();
		collectPathExprs(pathExprs, pathPred);
		
		final int pathSize = pathExprs.size();
		int prevIndex = pathSize - 2;
		PathExpr lastExpr = pathExprs.get(pathSize - 1);
		
		String lastAttribute = lastExpr.identifier();
		String writePath = null;
		if (! NULL_TOKEN.equals(lastAttribute) && ! EMPTY_TOKEN.equals(lastAttribute)) {
			// A path of a single segment refers directly to the current table
			if (prevIndex < 0) {
				if (hasReversedAxis(lastExpr))
					lastAttribute = '@' + lastAttribute;
				writePath = tableRef.getEffectiveName() + "/" + lastAttribute;
			} else {
				writePath = resolveSegments(queryResult, tableRef, pathExprs, prevIndex, pathResolution);
				if (writePath != null) {
					if (hasReversedAxis(lastExpr))
						writePath += "/@" + lastAttribute;
					else
						writePath += "/" + lastAttribute;
				}
			}
		}
		
		pathResolution.path = writePath;
		return pathResolution;
	}

	/**
	 * True only when the first predicate on the segment is a function call named reversed; later
	 * predicates are not checked.
	 */
	private boolean hasReversedAxis(PathExpr lastPredicateExpr) {
		List<Expr> predicateExprs = lastPredicateExpr.getExpressions();
		boolean hasReversedAxis = false;
		if (predicateExprs.size() > 0) {
			Expr axisExpr = predicateExprs.get(0);
			if (axisExpr instanceof FunctionCallExpr) {
				FunctionCallExpr functionExpr = (FunctionCallExpr) axisExpr;
				if ("reversed".equals(functionExpr.getFunctionName()))
					hasReversedAxis = true;
			}
		}
		return hasReversedAxis;
	}
	
	/**
	 * Index 0 is the first step away from tableRef. Only an odd index with predicates forces an
	 * inner join up to that segment, and its predicates attach to the join's reference. Returns
	 * the prefix the caller appends the last identifier to, or null when the path ends at a joined
	 * segment. Trace [r, B] on Order with a predicate on B: a join over Order/r/B is added,
	 * lastJoinIndex becomes 2, and null comes back, so only the conditions remain.
	 */
	private String resolveSegments(SelectQuery queryResult, TableRef tableRef, List<PathExpr> pathExprs, 
			int prevIndex, PathResolution pathResolution) {
		TableRef leftRef = tableRef;
		int lastJoinIndex = 0;
		int segmentCount = pathExprs.size();
		// Even counts, such as [r, B], leave the final segment to be appended by the caller
		// without a join; odd counts, such as [r, B, Name], join up to prevIndex first.
		boolean atLastAttribute = segmentCount % 2 == 0;
		
		for (int pathIndex = 0; pathIndex < segmentCount; pathIndex++) {
			PathExpr expr = pathExprs.get(pathIndex);
			List<Expr> predicates = expr.getExpressions();
			
			if (pathIndex % 2 != 0 && predicates.size() > 0) {
				// Join to previous segment (for this segment to be inner joined)
				if (pathIndex != lastJoinIndex) {
					leftRef = addJoinSegment(queryResult, leftRef, pathExprs, lastJoinIndex, pathIndex);
					lastJoinIndex = pathIndex + 1;
				}
				// Add all the predicates of this segment to the path conditions.
				for (Expr predicate : predicates) {
					addPredicate(queryResult, leftRef, predicate, pathResolution);
				}
			}
		}
		
		// Join the remaining segments up to the previous index, unless the path ends at an attribute.
		if (prevIndex > lastJoinIndex &&
				! atLastAttribute) {
			// For [r, B, Name] on Order the join covers Order/r/B, and the caller appends /Name to
			// B, or to the generated alias when B is already taken.
			leftRef = addJoinSegment(queryResult, leftRef, pathExprs, lastJoinIndex, prevIndex);
			lastJoinIndex = segmentCount;
		}
		
		// The segments between the last join and the final identifier become a plain prefix; for
		// [r, B] this gives Order/r, and the caller appends /B.
		if (atLastAttribute) {
			if (segmentCount - lastJoinIndex >= 2) {
				StringBuilder path = new StringBuilder();
				path.append(leftRef.getEffectiveName());
				for (int i = lastJoinIndex; i < segmentCount - 1; i++) {
					PathExpr name = pathExprs.get(i);
					path.append('/');
					path.append(name.identifier());
				}
				leftRef = new TableRef(path.toString());
			} else if (segmentCount == lastJoinIndex) {
				// Every segment is already joined, so there is no prefix to return.
				leftRef = null;
			}
		}
		
		return (leftRef != null) ? leftRef.getEffectiveName() : null;
	}

	private final String getXPath() {
		return this.xpath;
	}
	
	/**
	 * Optimistic calls return null and reserve the plain name when it is free, so the caller uses
	 * the name itself; otherwise aliases are generated until one not in usedAliases appears, and
	 * that one is reserved. A later optimistic call for the same name therefore gets a generated
	 * alias.
	 */
	private String uniqueAlias(String name, boolean optimistic) {
		String alias;
		if (optimistic && ! this.usedAliases.contains(name)) {
			alias = null;
			this.usedAliases.add(name);
		} else {
			alias = generateAlias(name);
			while (this.usedAliases.contains(alias)) {
				alias = generateAlias(name);
			}
			this.usedAliases.add(alias);
		}
		return alias;
	}
	
	/*
	 * Aliases must be unique, so an increasing
	 * counter is prefixed to the name.
	 */
	private String generateAlias(String name) {
		// 'x', the new counter value and the name are joined, e.g. x3Order on the third call, then
		// passed to NameUtil.shortenName with MAX_ALIAS_LENGTH.
		this.aliasCounter += 1;
		name = 'x' + String.valueOf(this.aliasCounter) + name;
		return NameUtil.shortenName(name, MAX_ALIAS_LENGTH);
	}
	
	/**
	 * Creates the join clause on first use; later joins are appended to the same clause.
	 */
	private void addJoin(SelectQuery queryResult, JoinClauseElement join) {
		JoinClause joinClause = queryResult.getJoin();
		if (joinClause == null) {
			joinClause = new JoinClause();
			queryResult.setJoin(joinClause);
		}
		joinClause.addElements(new JoinClauseElement[] {join});
	}

	/**
	 * Result of resolvePath: the selector path, null for NULL, empty or a fully joined path, and
	 * the AND clause built from predicates found inside the path, null when there were none.
	 */
	class PathResolution {
		String path;
		WhereClause conditions;

		private PathResolution() {
		}
	}
	
	/*
	 * Helper class that remembers the table / alias combination.
	 * An alias can be null.
	 */
	class TableRef {
		String table;
		String alias;
		
		public TableRef(String table) {
			this.table = table;
		}
		
		public TableRef(String table, String alias) {
			this.table = table;
			this.alias = alias;
		}
		
		public String getTable() {
			return this.table;
		}
		
		/**
		 * Prefers the alias, so column paths and joins built from this reference use the alias
		 * whenever one was assigned.
		 */
		public String getEffectiveName() {
			return (this.alias == null) ? this.table : this.alias;
		}
	}
}
