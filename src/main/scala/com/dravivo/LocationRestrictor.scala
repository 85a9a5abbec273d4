package com.dravivo

import com.dravivo.connectionbus.retrieve.query.oql._

/**
 * Restricts a query's first location to the specialization its retrieval schema names: the
 * specialization's table is joined on the id, so that only its objects remain.
 */
object LocationRestrictor {
  def restrict(context: QueryContext): Unit = {
    val schema = context.getRetrievalSchema
    val entity = context.getMetaObject
    if (schema != null && schema.getMetaObjectName != null && entity != null && schema.getMetaObjectName != entity.getName &&
      context.getCore.isSubClassOf(entity.getName, schema.getMetaObjectName)) {
      val specialization = context.getCore.getMetaObject(schema.getMetaObjectName)
      val own = context.getOwnSelector
      val alias = context.getMetaData.getUniqueAlias(own.getFirstElement + "$" + specialization.getName)
      val on = new WhereClause().addItem(new WhereTerm(WhereTerm.WhereTermOperatorType.EQUAL,
        new SelectorLocation(alias + "." + context.getMetaData.getIdColumn), own.clone()))
      context.addJoinElement(new JoinClauseElement(JoinOperator.JoinOperatorType.INNER,
        new FromLocation(context.getMetaData.getTableName(specialization), alias), on))
    }
  }
}
