package com.dravivo

import java.{util => ju}
import java.util.UUID

import com.dravivo.connectionbus.retrieve.query.oql._
import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.QueryParser
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IGetRequest
import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.systemwideinterfaces.core.meta.{IMetaAssociation, IMetaObject, IMetaPrimitive}

/**
 * The state of one query's translation (QueryFactory), as its helpers use it: the FROM locations
 * and joins, the select, group and selector columns, the request and its context, the access
 * rules applied, and the enclosing query's context for a sub query.
 */
trait QueryContext {
  def removeJoinElements(alias: String): Unit

  def addJoinElement(element: JoinClauseElement): Unit

  def getMetaData: DataStoreMetadata

  def getOriginalFromLocations: ju.Map[String, FromEntry]

  def addFromLocation(alias: String, location: FromLocation): Unit

  def addJoinedFromLocation(alias: String, location: FromLocation): Unit

  def getJoinedFromLocation(alias: String): FromEntry

  def getQuery: SelectQuery

  def getContext: IContext

  def getSelectColumnInfo(uniqueName: String): SelectColumnInfo

  def addSelectColumn(column: SelectColumn): Unit

  def addPrimitiveSelector(location: FromLocation, primitive: IMetaPrimitive, selector: AliasedSelectorLocation): Unit

  def getSelectColumns: SelectColumns

  def getSelectColumn(alias: String): SelectColumn

  def addGroupColumn(column: SelectColumn): Unit

  def getRetrievalSchema: IRetrievalSchema

  def getFirstFromElement: FromClauseElement

  def getOwnSelector: SelectorLocation

  def getSelectorForObject(metaObject: IMetaObject, alias: String): SelectorLocation

  def createAssociationSelector(metaObject: IMetaObject, alias: String, association: IMetaAssociation): SelectorLocation

  def getPrimitiveSelectors: ju.Map[String, PrimitiveSelector]

  def getJoinResolver: JoinResolver

  def getWhereRewriter: WhereClauseRewriter

  def getNestedQueryHandler: NestedQueryHandler

  def isEntityResult: Boolean

  def nextId(): Int

  def getRetrieveRequest: IGetRequest

  def getParentContext: QueryContext

  def getQueryContext: DependentRetrievalQuery

  def addSelectorLocation(location: SelectorLocation): Unit

  def getAccessRightIds: ju.Set[UUID]

  def getCore: ICore

  /** The entity of the first FROM location; null when that is a sub query. */
  def getMetaObject: IMetaObject

  def getQueryParser: QueryParser
}
