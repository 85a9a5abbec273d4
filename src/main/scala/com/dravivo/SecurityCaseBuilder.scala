package com.dravivo

import com.dravivo.connectionbus.retrieve.query.oql.CaseExpr
import com.dravivo.systemwideinterfaces.core.meta.IMetaObjectAccess

/**
 * A result column that tells per row whether an access rule's constraint holds for the row's object
 * ("CASE WHEN constraint THEN TRUE ELSE FALSE END"); the row then has that rule's access.
 */
class SecurityCaseBuilder(access: IMetaObjectAccess) extends CaseExpr {
  def getAccess: IMetaObjectAccess = access

  def getColumnName: String = getAlias

  override def setAlias(alias: String): SecurityCaseBuilder = {
    super.setAlias(alias)
    this
  }
}
