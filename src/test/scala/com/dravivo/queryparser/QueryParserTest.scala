/*
 * Exercises the OQL parser and the XPath AST builder without a running runtime. Queries are
 * parsed, parts of their trees inspected, and their toString compared with a normalized text. The
 * parser only needs a log manager, which is a reflective stub whose getLogNode returns another
 * stub. Error tests check that messages give a 1-based line and a 0-based character position.
 */
package com.dravivo.queryparser

import java.lang.reflect.{InvocationHandler, Method, Proxy}

import com.dravivo.connectionbus.retrieve.query.oql._
import com.dravivo.core.objectmanagement.DravivoIdentifier
import com.dravivo.languages.expressions.AggregateFunction
import com.dravivo.languages.mxpath.MxPathASTBuilder
import com.dravivo.logging.{ILogManager, ILogNode}
import com.dravivo.queryparser.internal.QueryParserImpl
import com.dravivo.systemwideinterfaces.DravivoRuntimeException
import com.dravivo.systemwideinterfaces.core.meta.{IMetaObject, IMetaPrimitive}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class QueryParserTest {

  /** An implementation of the interface answering the named methods; others give null/false. */
  private def stub[T](cls: Class[T], answers: (String, AnyRef)*): T =
    // The answer map is rebuilt on each call. An unnamed method returning primitive boolean
    // (classOf[Boolean] in Scala) gets FALSE, and any other gets null.
    Proxy.newProxyInstance(getClass.getClassLoader, Array(cls), new InvocationHandler {
      def invoke(p: AnyRef, m: Method, a: Array[AnyRef]): AnyRef =
        answers.toMap.getOrElse(m.getName, if (m.getReturnType == classOf[Boolean]) java.lang.Boolean.FALSE else null)
    }).asInstanceOf[T]

  private val parser = new QueryParserImpl
  // The log manager is set before any parse runs.
  parser.setLogManager(stub(classOf[ILogManager], "getLogNode" -> stub(classOf[ILogNode])))

  @Test def oqlWithJoinParameterAggregateAndOrderBy(): Unit = {
    // The join path c/Sales.Order_Customer/Sales.Order is aliased o, and $minimum is a query
    // parameter.
    val oql = "SELECT c.Name AS Customer, COUNT(o.ID) AS Orders FROM Sales.Customer AS c " +
      "INNER JOIN c/Sales.Order_Customer/Sales.Order AS o WHERE o.Total >= $minimum GROUP BY c.Name ORDER BY Orders DESC"
    val query = parser.parseOQLQuery(oql)

    val join = query.getJoin.getElements.get(0)
    assertEquals(JoinOperator.JoinOperatorType.INNER, join.getOperator.getType)
    assertEquals("c/Sales.Order_Customer/Sales.Order", join.getFromLocation.getName)
    // The unique name of a join location is its alias.
    assertEquals("o", join.getFromLocation.getUniqueName)
    val term = query.getWhere.getFirstWhereTerm
    assertEquals(WhereTerm.WhereTermOperatorType.GREATER_THAN_OR_EQUAL, term.getWhereTermOperatorType)
    // The parameter's name is stored without the $.
    assertEquals("minimum", term.getRightElementField.asInstanceOf[ValueParameter].getName)
    val count = query.getSelectColumns.get(1).asInstanceOf[AggregateExpr]
    assertEquals(AggregateFunction.COUNT, count.getAggregateFunction)
    assertEquals("Orders", count.getUniqueName)
    assertEquals(OrderByTerm.OrderByType.DESCENDING, query.getOrderByTerms.get(0).getDirection)
    // The input is already in normalized form, so toString reproduces it exactly.
    assertEquals(oql, query.toString)
  }

  @Test def oqlSyntaxErrorNamesLineAndCharacter(): Unit = {
    val error = assertThrows(classOf[DravivoRuntimeException],
      () => parser.parseOQLQuery("SELECT Name\nFROM Sales.Customer WHERE Name = = 'x'"))
    assertTrue(error.getMessage.contains("Error on line 2 character 33: "), error.getMessage)
    val unknown = assertThrows(classOf[DravivoRuntimeException], () => parser.parseOQLQuery("SELECT foo(x) FROM T"))
    // An unknown name followed by parentheses is rejected as a function at its position, here 'f'
    // at index 7.
    assertTrue(unknown.getMessage.contains("Error on line 1 character 7: 'foo' is no function"), unknown.getMessage)
  }

  @Test def oqlOperatorsConditionsAndKeywordCase(): Unit = {
    val query = parser.parseOQLQuery("select a + b * c, a - -b, -3 x from Mod.T t left join t/Mod.R/Mod.U u " +
      "where not (a = 1 or b in (1, 2.5)) and c is not null and d not like 'it''s%' and t.Flag")
    // Products get their own parentheses, a - -b becomes (a + b), "-3 x" gains AS, keywords are
    // upper-cased, left join becomes LEFT OUTER JOIN, and "is not" / "not like" become NOT (...).
    // The doubled quote stays as written.
    assertEquals("SELECT (a + (b * c)), (a + b), -3 AS x FROM Mod.T AS t LEFT OUTER JOIN t/Mod.R/Mod.U AS u " +
      "WHERE NOT (a = 1 OR b IN (1, 2.5)) AND NOT (c IS NULL) AND NOT (d LIKE 'it''s%') AND t.Flag", query.toString)
  }

  @Test def oqlUnionKeepsPartsAndTrailingOrder(): Unit = {
    val union = parser.parseOQLQuery("SELECT Name FROM A UNION ALL SELECT Name FROM B ORDER BY Name LIMIT 5")
    assertTrue(union.isUnion)
    assertEquals(List("A", "B"), List(0, 1).map(union.getSelectQueries.get(_).getFrom.toString))
    assertTrue(union.getSelectQueries.get(1).isUnionAll)
    // The trailing ORDER BY and LIMIT belong to the union as a whole, so the first part has no
    // order terms.
    assertNull(union.getSelectQueries.get(0).getOrderByTerms)
    assertEquals(5L, union.getLimit)
  }

  @Test def cloneKeepsItsOwnDependentIds(): Unit = {
    val query = parser.parseOQLQuery("SELECT * FROM Sales.Order")
    // A dependent where term on ID prints IN () until ids are set.
    query.setWhere(new WhereClause().addItem(query.createDependentWhereTerm(new SelectorLocation("Sales.Order.ID"))))
    // Setting ids on the clone leaves the original's list empty, as the next assertion shows.
    val copy = query.clone().setDependentIDValues(java.util.Arrays.asList(1L, 2L))
    assertEquals("SELECT * FROM Sales.Order WHERE Sales.Order.ID IN (1, 2)", copy.toString)
    assertEquals("SELECT * FROM Sales.Order WHERE Sales.Order.ID IN ()", query.toString)
    val union = new SelectQuery
    union.addSelectQuery(query)
    union.addSelectQuery(query.clone())
    // With two parts and the two ids 7 and 8, each part's dependent term ends up with exactly one
    // value.
    union.clone().setDependentIDValues(java.util.Arrays.asList(7L, 8L)).getSelectQueries
      .forEach(part => assertEquals(1, part.getDependentWhereTerm.getRightElementField.asInstanceOf[ValueSequence].getValues.size))
  }

  @Test def idListAndAutoNumberQueries(): Unit = {
    val ids = List(new DravivoIdentifier(null, 1, 5))
    // A one-element id list gives an EQUAL term.
    assertEquals(WhereTerm.WhereTermOperatorType.EQUAL, parser.parseIDListQuery(ids).getWhere.getFirstWhereTerm.getWhereTermOperatorType)

    val order = stub(classOf[IMetaObject], "getName" -> "Sales.Order")
    val name = stub(classOf[IMetaPrimitive], "getName" -> "Name", "getParent" -> order, "getType" -> IMetaPrimitive.PrimitiveType.String)
    // An auto-number query on a String attribute must throw.
    assertThrows(classOf[DravivoRuntimeException], () => parser.parseAutoNumberQuery(name))
  }

  @Test def xpathAggregateFunctionsTokensAndVariables(): Unit = {
    val variables = new java.util.HashMap[String, AnyRef]()
    variables.put("min", java.lang.Double.valueOf(2.5))
    // $min is taken from the map and printed as 2.5. [%CurrentUser%] becomes a quoted string,
    // "a""b" unescapes to a"b and prints in single quotes, and COUNT prints in lower case.
    val query = new MxPathASTBuilder().buildMxPathQueryAST(variables, "COUNT(//Sales.Order[Sales.Order_Customer[reversed()]" +
      "/Sales.Customer/System.owner = [%CurrentUser%]][not(contains(Name, \"a\"\"b\"))][Total - -1 div 2 >= $min])")
    assertEquals(AggregateFunction.COUNT, query.aggregateFunction)
    assertEquals("count(//Sales.Order[(Sales.Order_Customer[reversed()]/Sales.Customer/System.owner = '[%CurrentUser%]')]" +
      "[not(contains(Name, 'a\"b'))][((Total - (-1 div 2)) >= 2.5)])", query.toString)
    // With a null variable map, $x has no value and building fails.
    val unknown = assertThrows(classOf[DravivoRuntimeException], () => new MxPathASTBuilder().buildMxPathQueryAST(null, "//A.B[n = $x]"))
    assertTrue(unknown.getMessage.contains("'$x' has no value"), unknown.getMessage)
    val open = assertThrows(classOf[DravivoRuntimeException], () => new MxPathASTBuilder().buildMxPathQueryAST(null, "//A.B[n = 1"))
    // The input is 11 characters long, so the missing ']' is reported at its end, index 11.
    assertTrue(open.getMessage.contains("expected ']' at character 11"), open.getMessage)
  }
}
