/*
 * OQL: the query language of retrievals by text, parsed into the query objects of
 * com.dravivo.connectionbus.retrieve.query.oql. Keywords match in any case (OqlCharStream).
 *
 *   SELECT [DISTINCT] columns FROM entity-or-path [AS] alias, ...
 *     [INNER | LEFT [OUTER] | RIGHT [OUTER] | FULL [OUTER]] JOIN entity-or-path [AS alias] [ON condition] ...
 *     [WHERE condition] [GROUP BY columns] [HAVING condition]
 *   [UNION [ALL] SELECT ...] [ORDER BY column [ASC | DESC], ...] [LIMIT n] [OFFSET n]
 *
 * A path is written without spaces (alias/Module.Assoc/Module.Entity/Attribute); "a / b" divides.
 * $name is a named parameter.
 */
grammar Oql;

@header {
package com.dravivo;

import com.dravivo.connectionbus.retrieve.query.oql.*;
import com.dravivo.languages.expressions.AggregateFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
}

@lexer::header {
package com.dravivo;

import java.util.ArrayList;
import java.util.List;
}

@lexer::members {
  List<RecognitionException> errors;

  @Override
  public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
    if (errors == null)
      errors = new ArrayList<RecognitionException>();
    errors.add(e);
  }
}

@members {
  private List<RecognitionException> errors;

  /**
   * The syntax errors of the lexer and the parser in text order; null when there was none.
   */
  public List<RecognitionException> getErrors() {
    List<RecognitionException> all = new ArrayList<RecognitionException>();
    if (lexer() != null && lexer().errors != null)
      all.addAll(lexer().errors);
    if (errors != null)
      all.addAll(errors);
    Collections.sort(all, new Comparator<RecognitionException>() {
      public int compare(RecognitionException a, RecognitionException b) {
        return a.line != b.line ? Integer.compare(a.line, b.line) : Integer.compare(a.charPositionInLine, b.charPositionInLine);
      }
    });
    return all.isEmpty() ? null : all;
  }

  private OqlLexer lexer() {
    return input.getTokenSource() instanceof OqlLexer ? (OqlLexer) input.getTokenSource() : null;
  }

  @Override
  public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
    if (errors == null)
      errors = new ArrayList<RecognitionException>();
    errors.add(e);
  }

  /** A lexer error has no token: the lexer words it. */
  @Override
  public String getErrorMessage(RecognitionException e, String[] tokenNames) {
    if (e.token == null && lexer() != null)
      return lexer().getErrorMessage(e, tokenNames);
    if (e instanceof FailedPredicateException)
      return getTokenErrorDisplay(e.token) + " is no " + ("datePart".equals(((FailedPredicateException) e).ruleName) ? "date part" : "function");
    return super.getErrorMessage(e, tokenNames);
  }

  /** The error of a name that is no function (rule "function") or no date part ("datePart"). */
  private FailedPredicateException failed(Token name, String rule) {
    FailedPredicateException e = new FailedPredicateException(input, rule, name.getText());
    e.token = name;
    e.line = name.getLine();
    e.charPositionInLine = name.getCharPositionInLine();
    return e;
  }

  /**
   * Parses the whole text. After a syntax error the parser goes on to find more errors; what its
   * actions then do with the missing parts may fail, and the errors found so far stand for it.
   */
  public SelectQuery parseQuery() throws RecognitionException {
    try {
      return query();
    } catch (RuntimeException e) {
      if (getErrors() == null)
        throw e;
      return null;
    }
  }

  private static WhereClause toWhereClause(WhereClauseItem item) {
    if (item instanceof WhereClause && !item.mustDeny())
      return (WhereClause) item;
    return new WhereClause().addItem(item);
  }

  private static WhereClauseItem deny(WhereClauseItem item) {
    if (item instanceof WhereClause)
      ((WhereClause) item).setDeny(!item.mustDeny());
    else if (item instanceof WhereTerm)
      ((WhereTerm) item).setDeny(!item.mustDeny());
    return item;
  }

  /** AND or OR of two conditions; a chain of the same operator stays one clause. */
  private static WhereClauseItem combine(WhereClause.WhereClauseOperatorType type, WhereClauseItem left, WhereClauseItem right) {
    WhereClause clause;
    if (left instanceof WhereClause && ((WhereClause) left).getWhereClauseOperatorType() == type && !left.mustDeny())
      clause = (WhereClause) left;
    else
      clause = new WhereClause(type).addItem(left);
    return clause.addItem(right);
  }

  /**
   * "left op right": the operator is set on the right operand, as in a SelectColumnGroup; a right
   * operand that already is negated turns a subtraction into an addition, stays negated when added,
   * and is a group of its own for any other operator.
   */
  private static SelectColumn combine(String operator, SelectColumn left, SelectColumn right) {
    SelectColumn.OperatorType op = SelectColumn.OperatorType.parse(operator);
    if (op == SelectColumn.OperatorType.SUBTRACTION && right.getOperatorType() == SelectColumn.OperatorType.SUBTRACTION)
      right.setOperatorType(SelectColumn.OperatorType.ADDITION);
    else if (right.getOperatorType() == SelectColumn.OperatorType.SUBTRACTION && op != SelectColumn.OperatorType.ADDITION)
      right = new SelectColumnGroup().add(right).setOperatorType(op);
    else if (right.getOperatorType() != SelectColumn.OperatorType.SUBTRACTION)
      right.setOperatorType(op);
    return new SelectColumnGroup().add(left).add(right);
  }

  /** A numeric constant is negated itself; anything else is marked as subtracted. */
  private static SelectColumn negate(SelectColumn column) {
    if (column instanceof ValueInt)
      ((ValueInt) column).setValue(-((ValueInt) column).getValue());
    else if (column instanceof ValueFloat)
      ((ValueFloat) column).setValue(-((ValueFloat) column).getValue());
    else
      column.setOperatorType(SelectColumn.OperatorType.SUBTRACTION);
    return column;
  }

  private static String unquote(String text) {
    return text.substring(1, text.length() - 1).replace("''", "'");
  }
}

query returns [SelectQuery query]
  : q=unionQuery EOF { $query = $q.query; }
  ;

unionQuery returns [SelectQuery query]
@init { SelectQuery union = null; boolean all = false; }
  : first=queryPart { $query = $first.query; }
    ( UNION (ALL { all = true; })? next=queryPart
      {
        if (union == null) {
          union = new SelectQuery();
          union.addSelectQuery($query);
          $query = union;
        }
        $next.query.setUnionAll(all);
        union.addSelectQuery($next.query);
        all = false;
      }
    )*
    orderBy[$query]? limitOffset[$query]
  ;

queryPart returns [SelectQuery query]
  : s=selectQuery { $query = $s.query; }
  | '(' s=selectQuery orderBy[$s.query]? limitOffset[$s.query] ')' { $query = $s.query; }
  ;

selectQuery returns [SelectQuery query]
@init { $query = new SelectQuery(); }
  : SELECT (DISTINCT { $query.setDistinct(true); })?
    c=selectColumns { $query.setSelectColumns($c.columns); }
    FROM f=fromClause { $query.setFrom($f.from); }
    (j=joinClause { $query.setJoin($j.join); })?
    (WHERE w=condition { $query.setWhere(toWhereClause($w.item)); })?
    (GROUP BY g=columnList { $query.setGroupColumns($g.columns); })?
    (HAVING h=condition { $query.setHaving(toWhereClause($h.item)); })?
  ;

selectColumns returns [SelectColumns columns]
@init { $columns = new SelectColumns(); }
  : c=selectColumn { $columns.addColumns($c.column); } (',' c=selectColumn { $columns.addColumns($c.column); })*
  ;

selectColumn returns [SelectColumn column]
  : '*' { $column = new SelectorLocation("*"); }
  | e=expression { $column = $e.column; } (AS? a=NAME { $column.setAlias($a.text); })?
  ;

columnList returns [SelectColumns columns]
@init { $columns = new SelectColumns(); }
  : e=expression { $columns.addColumns($e.column); } (',' e=expression { $columns.addColumns($e.column); })*
  ;

fromClause returns [FromClause from]
@init { $from = new FromClause(); }
  : e=fromElement { $from.addElements($e.element); } (',' e=fromElement { $from.addElements($e.element); })*
  ;

fromElement returns [FromClauseElement element]
  : n=NAME { $element = new FromLocation($n.text); } (AS? a=NAME { ((FromLocation) $element).setAlias($a.text); })?
  | '(' q=unionQuery ')' AS? a=NAME { $element = new SubQuery($q.query).setAlias($a.text); }
  ;

joinClause returns [JoinClause join]
@init { $join = new JoinClause(); }
  : (e=joinElement { $join.addElements($e.element); })+
  ;

joinElement returns [JoinClauseElement element]
@init { JoinOperator.JoinOperatorType type = JoinOperator.JoinOperatorType.INNER; }
  : ( INNER
    | LEFT OUTER? { type = JoinOperator.JoinOperatorType.LEFT_OUTER; }
    | RIGHT OUTER? { type = JoinOperator.JoinOperatorType.RIGHT_OUTER; }
    | FULL OUTER? { type = JoinOperator.JoinOperatorType.FULL_OUTER; }
    )? JOIN n=NAME { $element = new JoinClauseElement(type, new FromLocation($n.text), null); }
    (AS? a=NAME { $element.getFromLocation().setAlias($a.text); })?
    (ON c=condition { $element.setWhereClause(toWhereClause($c.item)); })?
  ;

orderBy[SelectQuery query]
@init { OrderByTerms terms = new OrderByTerms(); }
  : ORDER BY t=orderByTerm { terms.addTerm($t.term); } (',' t=orderByTerm { terms.addTerm($t.term); })*
    { $query.setOrderByTerms(terms); }
  ;

orderByTerm returns [OrderByTerm term]
  : e=expression { $term = new OrderByTerm($e.column); }
    (ASC | DESC { $term.setDirection(OrderByTerm.OrderByType.DESCENDING); })?
  ;

limitOffset[SelectQuery query]
  : (LIMIT l=INTEGER { $query.setLimit(Long.parseLong($l.text)); })?
    (OFFSET o=INTEGER { $query.setOffset(Long.parseLong($o.text)); })?
  ;

condition returns [WhereClauseItem item]
  : l=andCondition { $item = $l.item; }
    (OR r=andCondition { $item = combine(WhereClause.WhereClauseOperatorType.OR, $item, $r.item); })*
  ;

andCondition returns [WhereClauseItem item]
  : l=notCondition { $item = $l.item; }
    (AND r=notCondition { $item = combine(WhereClause.WhereClauseOperatorType.AND, $item, $r.item); })*
  ;

notCondition returns [WhereClauseItem item]
  : NOT n=notCondition { $item = deny($n.item); }
  | p=predicate { $item = $p.item; }
  ;

predicate returns [WhereClauseItem item]
@init { boolean negated = false; }
  : (expression comparisonStart)=> l=expression
    ( op=comparisonOperator r=expression
        { $item = new WhereTerm(WhereTerm.WhereTermOperatorType.parse($op.text), $l.column, $r.column); }
    | (NOT { negated = true; })? IN v=inValues
        { $item = new WhereTerm(WhereTerm.WhereTermOperatorType.IN, $l.column, $v.column).setDeny(negated); }
    | (NOT { negated = true; })? LIKE r=expression
        { $item = new WhereTerm(WhereTerm.WhereTermOperatorType.LIKE, $l.column, $r.column).setDeny(negated); }
    | IS (NOT { negated = true; })? NULL
        { $item = new WhereTerm(WhereTerm.WhereTermOperatorType.IS, $l.column, ValueNull.getInstance()).setDeny(negated); }
    )
  | ('(' condition ')')=> '(' c=condition ')' { $item = $c.item; }
  | EXISTS '(' q=unionQuery ')' { $item = new WhereTerm(WhereTerm.WhereTermOperatorType.EXIST, null, new SubQuery($q.query)); }
  | e=expression { $item = new WhereTerm(WhereTerm.WhereTermOperatorType.EQUAL, $e.column, null); }
  ;

comparisonStart
  : comparisonOperator | NOT | IN | LIKE | IS
  ;

comparisonOperator
  : '=' | '!=' | '<>' | '<' | '<=' | '>' | '>='
  ;

inValues returns [SelectColumn column]
@init { ValueSequence values = new ValueSequence(); }
  : ('(' SELECT)=> '(' q=unionQuery ')' { $column = new SubQuery($q.query); }
  | '(' v=value { values.addValue($v.value); } (',' v=value { values.addValue($v.value); })* ')' { $column = values; }
  | p=PARAMETER { $column = new ValueParameter($p.text.substring(1)); }
  ;

expression returns [SelectColumn column]
  : l=term { $column = $l.column; }
    (op=('+' | '-') r=term { $column = combine($op.text, $column, $r.column); })*
  ;

term returns [SelectColumn column]
  : l=factor { $column = $l.column; }
    (op=('*' | '/' | '%') r=factor { $column = combine($op.text, $column, $r.column); })*
  ;

factor returns [SelectColumn column]
  : '-' f=factor { $column = negate($f.column); }
  | p=primary { $column = $p.column; }
  ;

primary returns [SelectColumn column]
  : v=value { $column = $v.value; }
  | (NAME '(' | DATEPART)=> f=function { $column = $f.function; }
  | n=NAME { $column = new SelectorLocation($n.text); }
  | a=aggregate { $column = $a.expr; }
  | c=caseExpression { $column = $c.expr; }
  | ('(' SELECT)=> '(' q=unionQuery ')' { $column = new SubQuery($q.query); }
  | '(' e=expression ')' { $column = $e.column; }
  ;

value returns [Value value]
  : s=STRING { $value = new ValueString(unquote($s.text)); }
  | i=INTEGER { $value = new ValueInt(Long.parseLong($i.text)); }
  | d=FLOAT { $value = new ValueFloat(Double.parseDouble($d.text)); }
  | TRUE { $value = ValueBoolean.getInstanceTrue(); }
  | FALSE { $value = ValueBoolean.getInstanceFalse(); }
  | NULL { $value = ValueNull.getInstance(); }
  | p=PARAMETER { $value = new ValueParameter($p.text.substring(1)); }
  ;

aggregate returns [AggregateExpr expr]
@init { boolean distinct = false; SelectColumn argument = null; }
  : f=(COUNT | SUM | AVG | MIN | MAX) '(' (DISTINCT { distinct = true; })?
    ('*' { argument = new SelectorLocation("*"); } | e=expression { argument = $e.column; }) ')'
    {
      $expr = new AggregateExpr(AggregateFunction.valueOf($f.text.toUpperCase(Locale.ENGLISH)), argument);
      $expr.setDistinctAggregate(distinct);
    }
  ;

function returns [ExtendedFunction function]
  : DATEPART '(' p=NAME { if (DatePartType.parse($p.text) == null) throw failed($p, "datePart"); } ',' e=expression ')'
    { $function = new ExtendedFunction(ExtendedFunction.FunctionType.DATEPART).addItem(DatePartType.parse($p.text)).addItem($e.column); }
  | n=NAME { if (ExtendedFunction.FunctionType.parse($n.text) == null) throw failed($n, "function"); }
    '(' { $function = new ExtendedFunction($n.text); }
    (e=expression { $function.addItem($e.column); } (',' e=expression { $function.addItem($e.column); })*)? ')'
  ;

caseExpression returns [CaseExpr expr]
@init { $expr = new CaseExpr(); }
  : CASE
    ( (WHEN w=condition THEN t=expression { $expr.addWhen($w.item, $t.column); })+
    | s=expression { $expr.setSwitchExpr($s.column); }
      (WHEN v=expression THEN t=expression { $expr.addWhen($v.column, $t.column); })+
    )
    (ELSE e=expression { $expr.setElseExpr($e.column); })? END
  ;

SELECT : 'SELECT';
DISTINCT : 'DISTINCT';
FROM : 'FROM';
AS : 'AS';
INNER : 'INNER';
LEFT : 'LEFT';
RIGHT : 'RIGHT';
FULL : 'FULL';
OUTER : 'OUTER';
JOIN : 'JOIN';
ON : 'ON';
WHERE : 'WHERE';
GROUP : 'GROUP';
BY : 'BY';
HAVING : 'HAVING';
ORDER : 'ORDER';
ASC : 'ASC';
DESC : 'DESC';
UNION : 'UNION';
ALL : 'ALL';
LIMIT : 'LIMIT';
OFFSET : 'OFFSET';
AND : 'AND';
OR : 'OR';
NOT : 'NOT';
IN : 'IN';
LIKE : 'LIKE';
IS : 'IS';
NULL : 'NULL';
EXISTS : 'EXISTS';
TRUE : 'TRUE';
FALSE : 'FALSE';
CASE : 'CASE';
WHEN : 'WHEN';
THEN : 'THEN';
ELSE : 'ELSE';
END : 'END';
COUNT : 'COUNT';
SUM : 'SUM';
AVG : 'AVG';
MIN : 'MIN';
MAX : 'MAX';
DATEPART : 'DATEPART';

/* Module.Entity, alias.Attribute, alias.*, a/Module.Assoc/@Module.Other/Attribute */
NAME
  : PART ( '.' PART | ('/' '@'? LETTER)=> '/' '@'? PART )* ('.' '*')?
  ;

PARAMETER : '$' PART ;

STRING : '\'' ( ~'\'' | '\'\'' )* '\'' ;

INTEGER : DIGIT+ ;

FLOAT : DIGIT+ '.' DIGIT+ ;

WS : (' ' | '\t' | '\r' | '\n')+ { $channel = HIDDEN; } ;

/* any other character, for the parser to report */
INVALID : . ;

fragment PART : LETTER (LETTER | DIGIT)* ;

fragment LETTER : 'A'..'Z' | 'a'..'z' | '_' ;

fragment DIGIT : '0'..'9' ;
