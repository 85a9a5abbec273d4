/*
 * Renders OQL query objects (select, insert, update, delete) as one database's SQL text,
 * collecting the values of unknown parameters in the order their "?" markers appear. Each toSql
 * call makes a fresh Renderer, whose builder and parameter list are the only state. The renderer
 * walks the query tree recursively, from clauses to conditions to expressions, and calls the
 * generator's overridable hooks for quoting, literals, paging, lengths, date parts, sequences and
 * function-style operators, which subclasses such as SqlServerQueryRenderer replace.
 * deparameterize goes the other way, writing parameter values back into finished command text as
 * literals for display.
 */
package com.dravivo

import java.{util => ju}

import com.dravivo.connectionbus.connections.jdbc.rendering.InvalidQueryException
import com.dravivo.connectionbus.retrieve.query.oql._
import com.dravivo.languages.expressions.AggregateFunction
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand
import com.dravivo.systemwideinterfaces.core.IContext

import scala.collection.JavaConverters._

/** SQL text with the values of its parameters ("?"), in order. */
class UpdateResult(sql: String, parameters: ju.List[ValueUnknown]) {
  /**
   * The n-th value belongs to the n-th "?" in the text, because the renderer adds each value at
   * the moment it writes its marker.
   */
  def getParameters: ju.List[ValueUnknown] = parameters

  /**
   * Callers run the SQL by taking this text, as SchemaVersionReader does with toSql(...).toString.
   */
  override def toString: String = sql
}

/**
 * Renders queries of the OQL object model as the SQL of one database. The queries it gets name
 * tables and columns, not entities and attributes (QueryFactory translated them): a FROM location is
 * a table with an alias, a selector "alias.column" or "column". Every name is quoted. Parameters
 * (ValueUnknown) become "?" with their values in the result, in order; strings are literals with
 * their quotes doubled. Subclasses give each database's paging, functions and date parts.
 */
abstract class SqlGenerator(metaData: DataStoreMetadata) {

  /** A quoted name. */
  def quote(name: String): String = "\"" + name.replace("\"", "\"\"") + "\""

  /**
   * Each overload renders into its own new Renderer, so calls share nothing; none of them reads
   * the context.
   */
  def toSql(context: IContext, query: SelectQuery): UpdateResult = render(r => r.select(query, nested = false))

  def toSql(context: IContext, query: InsertQuery): UpdateResult = render(_.insert(query))

  def toSql(context: IContext, query: UpdateQuery): UpdateResult = render(_.update(query))

  def toSql(context: IContext, query: DeleteQuery): UpdateResult = render(_.delete(query))

  /** The commands as text with their parameters written in as literals, to show them. */
  def deparameterize(commands: ju.List[SQLCommand]): ju.List[String] =
    // Each command is scanned character by character, and a "?" outside single quotes is replaced
    // by the next parameter's literal. For example, "a = ? AND b = 'x?'" with the parameter 5
    // becomes "a = 5 AND b = 'x?'". Once the values run out, any further markers stay as "?".
    new ju.ArrayList[String](commands.asScala.map { command =>
      val values = command.getParameters.iterator
      val text = new StringBuilder
      var quoted = false
      for (c <- command.getValue) {
        // A doubled quote inside a literal flips the state twice and so leaves it unchanged: in
        // "'it''s ?'" the "?" still counts as quoted and is kept.
        if (c == '\'') quoted = !quoted
        if (c == '?' && !quoted && values.hasNext) text.append(literal(values.next())) else text.append(c)
      }
      text.toString
    }.asJava)

  /**
   * The renderer is filled by f, and then its text and its parameter list together become the
   * result.
   */
  private def render(f: Renderer => Unit): UpdateResult = {
    val renderer = new Renderer
    f(renderer)
    new UpdateResult(renderer.sql.toString, renderer.parameters)
  }

  /** A value as an SQL literal. */
  protected def literal(value: Any): String = value match {
    // Cases are tried in order: null, then strings with apostrophes doubled ("O'Brien" gives
    // 'O''Brien'), then booleans through the dialect hook, then dates in java.sql.Timestamp's text
    // form, then anything else by toString.
    case null => "NULL"
    case s: String => "'" + s.replace("'", "''") + "'"
    case b: java.lang.Boolean => booleanLiteral(b)
    case d: java.util.Date => "TIMESTAMP '" + new java.sql.Timestamp(d.getTime) + "'"
    case other => other.toString
  }

  // the database's own forms

  /** The LIMIT and OFFSET of a query (0 for none) at its end; ordered tells whether it has an ORDER BY. */
  protected def renderPaging(limit: Long, offset: Long, ordered: Boolean): String

  /** A boolean as a value. */
  protected def booleanLiteral(value: Boolean): String = if (value) "TRUE" else "FALSE"

  /** A boolean as a condition. */
  protected def booleanCondition(value: Boolean): String = booleanLiteral(value)

  /** A table's alias after the table in a FROM. */
  protected def tableAlias(alias: String): String = " AS " + quote(alias)

  /** The table a SELECT without a FROM (only values) reads one row from. */
  protected def singleRowSource: String

  /**
   * Receives its argument already rendered as SQL text, as the two hooks below do.
   */
  protected def renderLength(argument: String): String

  protected def renderDatePart(part: DatePartType, argument: String): String

  /**
   * The sequence arrives as the location's unquoted name, so quoting is up to the subclass.
   */
  protected def renderNextValue(sequence: String): String

  /** A binary operation that is a function rather than an infix operator in the database. */
  protected def renderOperation(operator: SelectColumn.OperatorType, left: String, right: String): String = operator match {
    // These four operators become two-argument functions. Any other operator is written infix,
    // with the operator's toString between the operands.
    case SelectColumn.OperatorType.MODULO => "MOD(" + left + ", " + right + ")"
    case SelectColumn.OperatorType.EXPONENTIATION => "POWER(" + left + ", " + right + ")"
    case SelectColumn.OperatorType.BITAND => "BITAND(" + left + ", " + right + ")"
    case SelectColumn.OperatorType.BITOR => "BITOR(" + left + ", " + right + ")"
    case op => left + " " + op + " " + right
  }

  /**
   * Holds the text built so far and the parameters met so far; one instance serves exactly one
   * toSql call.
   */
  private class Renderer {
    val sql = new StringBuilder
    val parameters = new ju.ArrayList[ValueUnknown]()

    def select(query: SelectQuery, nested: Boolean): Unit = {
      // A query with select queries is rendered as a union, and its own columns, FROM, WHERE and
      // GROUP BY are not written.
      if (query.getSelectQueries != null && !query.getSelectQueries.isEmpty) union(query)
      else {
        sql.append("SELECT ")
        if (query.isDistinct || (query.getSelectColumns != null && query.getSelectColumns.isDistinct)) sql.append("DISTINCT ")
        val columns = query.getSelectColumns
        // A query without columns selects "*".
        if (columns == null || columns.size == 0) sql.append('*')
        else columns.asScala.zipWithIndex.foreach { case (column, i) =>
          if (i > 0) sql.append(", ")
          expression(column)
          if (column.getAlias != null) sql.append(" AS ").append(quote(column.getAlias))
        }
        sql.append(" FROM ")
        // With no FROM elements the dialect's one-row source is used, so a values-only SELECT
        // still has a FROM clause.
        if (query.getFrom == null || query.getFrom.getElements.isEmpty) sql.append(singleRowSource)
        else query.getFrom.getElements.asScala.zipWithIndex.foreach { case (element, i) =>
          if (i > 0) sql.append(", ")
          fromElement(element)
        }
        // Joins are appended after the whole comma-separated FROM list.
        if (query.getJoin != null) query.getJoin.asScala.foreach(join)
        // An empty WHERE or HAVING clause is left out entirely rather than written as a true
        // condition.
        if (query.getWhere != null && !query.getWhere.getItems.isEmpty) {
          sql.append(" WHERE ")
          condition(query.getWhere)
        }
        if (query.getGroupColumns != null && query.getGroupColumns.size > 0) {
          sql.append(" GROUP BY ")
          query.getGroupColumns.asScala.zipWithIndex.foreach { case (column, i) =>
            if (i > 0) sql.append(", ")
            expression(column)
          }
        }
        if (query.getHaving != null && !query.getHaving.getItems.isEmpty) {
          sql.append(" HAVING ")
          condition(query.getHaving)
        }
        // orderBy writes the ORDER BY ahead of the paging text and reports whether one was
        // written; SQL Server's paging adds a dummy order when none was. The null argument makes
        // order terms render as expressions.
        sql.append(renderPaging(query.getLimit, query.getOffset, orderBy(query, null)))
      }
    }

    /** Parts with their own order or paging are parenthesized; the union's order names result columns. */
    private def union(query: SelectQuery): Unit = {
      val parts = query.getSelectQueries.asScala
      parts.zipWithIndex.foreach { case (part, i) =>
        // The first part gets no keyword; each later part's own isUnionAll flag chooses UNION ALL
        // or UNION.
        if (i > 0) sql.append(if (part.isUnionAll) " UNION ALL " else " UNION ")
        sql.append('(')
        select(part, nested = true)
        sql.append(')')
      }
      // The union's order, limit and offset apply to the whole result. Order terms are resolved
      // against the first part's columns, whose names the union's result columns take. parts.head
      // is always present, because union is only reached with a non-empty list.
      sql.append(renderPaging(query.getLimit, query.getOffset, orderBy(query, parts.head.getSelectColumns)))
    }

    /** Renders the query's ORDER BY; tells whether it has one. */
    private def orderBy(query: SelectQuery, resultColumns: SelectColumns): Boolean = {
      val terms = query.getOrderByTerms
      val ordered = terms != null && terms.size > 0
      if (ordered) {
        sql.append(" ORDER BY ")
        terms.asScala.zipWithIndex.foreach { case (term, i) =>
          if (i > 0) sql.append(", ")
          // In a union the order term becomes a column position; otherwise it is the expression
          // itself.
          if (resultColumns == null) expression(term.getField)
          else sql.append(resultPosition(term.getField, resultColumns))
          // Every term gets an explicit ASC or DESC.
          if (term.getDirection == OrderByTerm.OrderByType.DESCENDING) sql.append(" DESC") else sql.append(" ASC")
        }
      }
      ordered
    }

    /** The position of an order term among a union's result columns, by name or alias. */
    private def resultPosition(field: SelectColumn, columns: SelectColumns): String = {
      val name = field match {
        // A ValueInt is already a position and returns from the whole method at once.
        case position: ValueInt => return position.getValue.toString
        case l: Location => l.getName
        case other => other.getAlias
      }
      // Positions are 1-based and the first match wins. For example, the term "Name" against the
      // columns t.ID and t.Name matches t.Name's last element and gives "2".
      val matches = columns.asScala.zipWithIndex.collect {
        case (c: Location, i) if c.getName == name || c.getAlias == name || c.getLastElement == name => i + 1
        case (c, i) if c.getAlias != null && c.getAlias == name => i + 1
      }
      matches.headOption.map(_.toString).getOrElse(throw new InvalidQueryException("The union has no result column '" + name + "' to order by."))
    }

    private def fromElement(element: FromClauseElement): Unit = element match {
      case location: FromLocation =>
        sql.append(quote(location.getName))
        // An empty or null alias is omitted, while a subquery's alias is checked only for null.
        if (location.getAlias != null && !location.getAlias.isEmpty) sql.append(tableAlias(location.getAlias))
      case subQuery: SubQuery =>
        sql.append('(')
        select(subQuery.getQuery, nested = true)
        sql.append(')')
        if (subQuery.getAlias != null) sql.append(tableAlias(subQuery.getAlias))
      case other => throw new InvalidQueryException("A FROM element '" + other + "' cannot be rendered.")
    }

    private def join(element: JoinClauseElement): Unit = {
      sql.append(' ').append(element.getOperator.getType.getKeywords).append(' ')
      fromElement(element.getFromLocation)
      sql.append(" ON ")
      // ON cannot be empty, so a join without a condition gets an always-true one, which is "1 =
      // 1" on SQL Server.
      if (element.getWhereClause == null || element.getWhereClause.getItems.isEmpty) sql.append(booleanCondition(true))
      else condition(element.getWhereClause)
    }

    def insert(query: InsertQuery): Unit = {
      sql.append("INSERT INTO ").append(quote(query.getLocation.getName)).append(" (")
      val terms = query.getInsertTerms.asScala.toSeq
      // Only the last element of each column location is written, so "t.Name" names the column
      // "Name". Values follow in the same order, and the n-th value fills the n-th column.
      sql.append(terms.map(t => quote(t.getColumn.getLastElement)).mkString(", ")).append(") VALUES (")
      terms.zipWithIndex.foreach { case (term, i) =>
        if (i > 0) sql.append(", ")
        expression(term.getValue)
      }
      sql.append(')')
    }

    def update(query: UpdateQuery): Unit = {
      sql.append("UPDATE ")
      // The target goes through fromElement, so an alias is written in the dialect's alias form.
      fromElement(query.getLocation)
      sql.append(" SET ")
      query.getUpdateTerms.asScala.zipWithIndex.foreach { case (term, i) =>
        if (i > 0) sql.append(", ")
        sql.append(quote(term.getColumn.getLastElement)).append(" = ")
        expression(term.getValue)
      }
      if (query.getWhereClause != null && !query.getWhereClause.getItems.isEmpty) {
        sql.append(" WHERE ")
        condition(query.getWhereClause)
      }
    }

    def delete(query: DeleteQuery): Unit = {
      sql.append("DELETE FROM ")
      fromElement(query.getLocation)
      if (query.getWhereClause != null && !query.getWhereClause.getItems.isEmpty) {
        sql.append(" WHERE ")
        condition(query.getWhereClause)
      }
    }

    /** A condition: a clause of items joined by AND or OR, a term, or a boolean. */
    def condition(item: WhereClauseItem): Unit = {
      // Negation wraps the whole item in NOT ( ... ); the closing check below must see the same
      // mustDeny answer.
      if (item.mustDeny()) sql.append("NOT (")
      item match {
        case clause: WhereClause =>
          // An empty clause renders as true, and the loop then adds nothing.
          if (clause.getItems.isEmpty) sql.append(booleanCondition(true))
          clause.getItems.asScala.zipWithIndex.foreach { case (part, i) =>
            if (i > 0) sql.append(' ').append(clause.getWhereClauseOperatorType).append(' ')
            // Nested clauses are parenthesized so AND/OR precedence holds, as in "a AND (b OR c)".
            // A denied clause already gets its parentheses from NOT ( ... ), so it gets no second
            // pair.
            val nested = part.isInstanceOf[WhereClause] && !part.mustDeny()
            if (nested) sql.append('(')
            condition(part)
            if (nested) sql.append(')')
          }
        case term: WhereTerm => whereTerm(term)
        case value: ValueBoolean => sql.append(booleanCondition(value.getValue))
        case other => throw new InvalidQueryException("The condition '" + other + "' cannot be rendered.")
      }
      if (item.mustDeny()) sql.append(')')
    }

    /**
     * Cases are tried in this order: EXIST, then any term lacking a right operand, then IS, then
     * the binary form.
     */
    private def whereTerm(term: WhereTerm): Unit = term.getWhereTermOperatorType match {
      case WhereTerm.WhereTermOperatorType.EXIST =>
        sql.append("EXISTS ")
        expression(term.getRightElementField)
      // A left operand that is itself a condition, such as true() or false(), renders as a
      // condition. Otherwise it is a boolean column compared with true, for example "[t].[Active]
      // = 1" on SQL Server.
      case _ if term.getRightElementField == null => term.getLeftElementField match {
        case item: WhereClauseItem => condition(item) // true(), false()
        case column => // a boolean attribute
          expression(column)
          sql.append(" = ").append(booleanLiteral(true))
      }
      case WhereTerm.WhereTermOperatorType.IS =>
        expression(term.getLeftElementField)
        sql.append(" IS NULL")
      case operator =>
        expression(term.getLeftElementField)
        // NOT_EQUAL is always written "<>", and every other operator uses its symbol.
        sql.append(' ').append(if (operator == WhereTerm.WhereTermOperatorType.NOT_EQUAL) "<>" else operator.getSymbol).append(' ')
        expression(term.getRightElementField)
    }

    /** A value expression, with the unary minus its operator may carry. */
    def expression(column: SelectColumn): Unit = {
      // A column's own SUBTRACTION is a unary minus here. Inside groups, operands are rendered
      // through sub, which skips this, so the minus is not written twice.
      if (column.getOperatorType == SelectColumn.OperatorType.SUBTRACTION) sql.append('-')
      plainExpression(column)
    }

    private def plainExpression(column: SelectColumn): Unit = column match {
      case location: SelectorLocation => sql.append(columnReference(location))
      case value: ValueUnknown =>
        // The value is recorded at the same point its marker is written, including inside nested
        // subqueries, which keeps text order and parameter order aligned.
        sql.append('?')
        parameters.add(value)
      case value: ValueSequence =>
        sql.append('(')
        // An empty sequence becomes "(NULL)" so that an IN list stays valid SQL; "x IN (NULL)"
        // matches no row.
        if (value.getValues.isEmpty) sql.append("NULL")
        value.getValues.asScala.zipWithIndex.foreach { case (v, i) =>
          if (i > 0) sql.append(", ")
          expression(v)
        }
        sql.append(')')
      case value: ValueString => sql.append(literal(value.getValue))
      case value: ValueInt => sql.append(value.getValue)
      // toPlainString avoids exponent notation: 1.0E10 is written as 10000000000.
      case value: ValueFloat => sql.append(java.math.BigDecimal.valueOf(value.getValue).toPlainString)
      case value: ValueBoolean => sql.append(booleanLiteral(value.getValue))
      case _: ValueNull => sql.append("NULL")
      // Named parameters must already be replaced by values before rendering.
      case value: ValueParameter => throw new InvalidQueryException("The parameter $" + value.getName + " has no value.")
      case aggregate: AggregateExpr =>
        sql.append(aggregate.getAggregateFunction.name).append('(')
        if (aggregate.isDistinctAggregate) sql.append("DISTINCT ")
        aggregate.getExpr match {
          // A "*" argument is written bare, as in COUNT(*).
          case l: SelectorLocation if l.getName == "*" => sql.append('*')
          // an average of whole numbers has a fraction: the databases that average in the column's type get a float
          case expr if aggregate.getAggregateFunction == AggregateFunction.AVG =>
            sql.append("CAST(")
            expression(expr)
            sql.append(" AS DOUBLE PRECISION)")
          case expr => expression(expr)
        }
        sql.append(')')
      case subQuery: SubQuery =>
        sql.append('(')
        select(subQuery.getQuery, nested = true)
        sql.append(')')
      case group: SelectColumnGroup => operation(group)
      case caseExpr: CaseExpr =>
        sql.append("CASE")
        // With a switch expression this is a simple CASE whose WHENs are values; without one it is
        // a searched CASE whose WHENs are conditions.
        if (caseExpr.getSwitchExpr != null) {
          sql.append(' ')
          expression(caseExpr.getSwitchExpr)
        }
        // WHENs and THENs are paired by position, and if the lists differ in length the surplus of
        // the longer one is dropped.
        caseExpr.getWhens.asScala.zip(caseExpr.getThens.asScala).foreach { case (when, then) =>
          sql.append(" WHEN ")
          part(when, isCondition = caseExpr.getSwitchExpr == null)
          sql.append(" THEN ")
          part(then, isCondition = false)
        }
        if (caseExpr.getElseExpr != null) {
          sql.append(" ELSE ")
          part(caseExpr.getElseExpr, isCondition = false)
        }
        sql.append(" END")
      case function: ExtendedFunction => extendedFunction(function)
      case term: WhereTerm => condition(term)
      case other => throw new InvalidQueryException("The expression '" + other + "' cannot be rendered.")
    }

    /** A part of a CASE: a condition where one is due, else a value. */
    private def part(item: Any, isCondition: Boolean): Unit = item match {
      // A WhereClause is always a condition, and other condition items count as conditions only in
      // WHEN position. So a ValueBoolean renders as "1 = 1" as a SQL Server WHEN but as "1" as a
      // THEN.
      case clause: WhereClause => condition(clause)
      case item: WhereClauseItem if isCondition => condition(item)
      case column: SelectColumn => expression(column)
      case other => throw new InvalidQueryException("The CASE part '" + other + "' cannot be rendered.")
    }

    /** A group of operands: the first as it is, each next joined by the operator it carries. */
    private def operation(group: SelectColumnGroup): Unit = {
      // The text stays null until the first operand, which keeps its own unary minus. Each later
      // operand is combined with the text so far by its operator, with ADDITION when it has none.
      // For example, x, then y with MODULO, then z with EXPONENTIATION gives "(POWER(MOD(x, y),
      // z))".
      var text: String = null
      for (operand <- group.asScala) {
        val rendered = sub(operand)
        text = if (text == null) {
          if (operand.getOperatorType == SelectColumn.OperatorType.SUBTRACTION) "-" + rendered else rendered
        } else renderOperation(Option(operand.getOperatorType).getOrElse(SelectColumn.OperatorType.ADDITION), text, rendered)
      }
      // A group without operands renders as "(NULL)".
      sql.append('(').append(if (text == null) "NULL" else text).append(')')
    }

    /** An expression rendered apart (its parameters still in order), without its own operator. */
    private def sub(column: SelectColumn): String = {
      // The expression is written into the shared builder and then cut back out. Its parameters
      // stay in the list in order, while the text goes back to the caller for a hook to place.
      val start = sql.length
      plainExpression(column)
      val text = sql.substring(start)
      sql.setLength(start)
      text
    }

    private def extendedFunction(function: ExtendedFunction): Unit = {
      val items = function.getItems.asScala
      // COALESCE takes every item; LENGTH takes the first; DATEPART takes the part type first and
      // the argument second; NEXTVALUE takes a sequence location. Any other function type has no
      // case and fails with a MatchError.
      function.getFunctionType match {
        case ExtendedFunction.FunctionType.COALESCE =>
          sql.append("COALESCE(").append(items.map(i => sub(i.asInstanceOf[SelectColumn])).mkString(", ")).append(')')
        case ExtendedFunction.FunctionType.LENGTH => sql.append(renderLength(sub(items.head.asInstanceOf[SelectColumn])))
        case ExtendedFunction.FunctionType.DATEPART =>
          sql.append(renderDatePart(items.head.asInstanceOf[DatePartType], sub(items(1).asInstanceOf[SelectColumn])))
        case ExtendedFunction.FunctionType.NEXTVALUE =>
          sql.append(renderNextValue(items.head.asInstanceOf[SelectorLocation].getName))
      }
    }

    /** "alias.column", "column", "*" or "alias.*", quoted. */
    private def columnReference(location: SelectorLocation): String =
      // A location of several elements is written as its first element, quoted, then its last
      // element. For example, "t.Name" becomes "[t].[Name]" and "t.*" becomes "[t].*" on SQL
      // Server.
      if (location.getName == "*") "*"
      else if (location.size > 1) {
        val column = location.getLastElement
        quote(location.getFirstElement) + "." + (if (column == "*") "*" else quote(column))
      } else quote(location.getName)
  }
}
