/*
 * Serves the component's core calls, mostly by handing them to the component's connection bus,
 * scheme manager, session manager, action factory, file processor and i18n module. New objects
 * enter the session-keyed object cache in instantiate, and change puts the object there again;
 * commit sends a create or update store request and only then drops the object from the cache,
 * while rollback and delete drop it as well. Reads by id look in that cache first and send only
 * the misses to the store, grouped by entity. XPath, OQL and raw reads each build one bus request
 * and use the first table of its result. The companion object holds the DTAP mode and parses it
 * from a setting.
 */
package com.dravivo.core.component

import java.io.InputStream
import java.util
import java.util.concurrent.{Future, RunnableScheduledFuture, TimeUnit}
import java.util.{Locale, UUID}

import com.dravivo.CoreContext
import com.dravivo.connectionbus.ConnectionBusImpl
import com.dravivo.core.{CoreException, CoreRuntimeException}
import com.dravivo.core.actionmanagement.CoreAction
import com.dravivo.core.conf.Configuration
import com.dravivo.core.objectmanagement.{DataValidationInfo, DravivoIdentifier, DravivoObject}
import com.dravivo.core.util.license.LicenseRuntimeException
import com.dravivo.logging.ILogNode
import com.dravivo.m2ee.api.IMxRuntimeRequest
import com.dravivo.systemwideinterfaces.connectionbus.data.{IDataRow, IDataTable}
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.{IGetRequest, IOQLTextGetRequest, IXPathTextGetRequest}
import com.dravivo.systemwideinterfaces.connectionbus.requests.{IMetaAssociationSchema, IRetrievalSchema, ISortExpression, ResultType, StoreType}
import com.dravivo.systemwideinterfaces.core._
import com.dravivo.systemwideinterfaces.core.meta.{IMetaAssociation, IMetaObject, IMetaPrimitive}

import scala.collection.JavaConverters._

/**
 * The core of a component: objects, retrieval, sessions, texts and files, on top of the component's
 * connection bus, scheme manager, session manager and file processor. Objects that are new or changed
 * but not committed are kept in the session's object cache, so that later requests of the session
 * find them by id.
 */
class InternalCore(component: LocalComponent) extends ICore {
  /**
   * A def, not a val, so every use asks the component's connection bus for its implementation
   * again and nothing is fixed when the core is built.
   */
  private def bus: ConnectionBusImpl = component.connectionBus.getConnectionBusImpl
  private def schemes = component.schemeManager

  override def getLogger(name: String): ILogNode = component.runtime.getLogger(name)

  override def getConfiguration: Configuration = component.configuration

  override def getXASId: UUID = component.runtime.getXASId

  // meta model

  override def getMetaObject(name: String): IMetaObject = schemes.getMetaObject(name)

  override def getMetaObjects: java.lang.Iterable[IMetaObject] = schemes.getMetaObjects

  override def getMetaAssociation(name: String): IMetaAssociation = schemes.getMetaAssociation(name)

  /**
   * Walks up the supertypes from name's meta object until a name equals superName. An entity
   * counts as a subclass of itself, because the first check is on the entity's own name. If the
   * lookup gives null, the loop never runs and the result is false.
   */
  override def isSubClassOf(superName: String, name: String): Boolean = {
    var current = schemes.getMetaObject(name)
    while (current != null && current.getName != superName) current = current.getSuperObject
    current != null
  }

  override def createDataType(typeName: String): IDataType = component.actionFactory.createDataType(typeName)

  override def createDravivoIdentifier(id: Long): IDravivoIdentifier = DravivoIdentifier.fromLong(component, id)

  /**
   * The text is trimmed before parsing, so " 42 " gives id 42. Text that is not a whole number
   * makes toLong throw NumberFormatException.
   */
  override def createDravivoIdentifier(id: String): IDravivoIdentifier = DravivoIdentifier.fromLong(component, id.trim.toLong)

  // contexts and sessions

  override def createSystemContext: IContext = component.sessionManager.createSystemContext

  /**
   * Authentication and license runtime exceptions come back as a CoreRuntimeException with the
   * same message and the original as cause; every other exception passes through unchanged.
   */
  override def login(userName: String, password: String, request: IMxRuntimeRequest): ISession =
    try component.sessionManager.login(userName, password)
    catch { case e @ (_: AuthenticationRuntimeException | _: LicenseRuntimeException) => throw new CoreRuntimeException(e.getMessage, e) }

  override def logout(session: ISession): Unit = component.sessionManager.logout(session)

  override def initializeGuestSession(): ISession = component.sessionManager.initializeGuestSession()

  override def getNumberConcurrentSessions: Int = component.sessionManager.getNumberConcurrentSessions

  // objects

  private def cacheKey(context: IContext): UUID = context.getSession.getId

  /**
   * An unknown entity name fails with a CoreException before any identifier is drawn from the
   * pool. The identifier is made from the entity's id in the scheme manager.
   */
  override def instantiate(context: IContext, entityName: String): IDravivoObject = {
    val meta = schemes.getMetaObject(entityName)
    if (meta == null) throw new CoreException("Unknown entity '" + entityName + "'.")
    val obj = new DravivoObject(component, meta, component.identifierPool.newDravivoIdentifier(schemes.getEntityId(meta)), true)
    // The access check comes before the values are filled, so a refused create draws no autonumber
    // from its sequence and puts nothing into the cache.
    if (!obj.isCreateAllowed(context))
      throw new UserException(UserException.ExceptionCategory.Security, "No access to create objects of " + entityName + ".")
    // AutoNumber is matched first, so an autonumber attribute takes the next sequence value even
    // when it also has a default. Attributes with neither keep the value the new object starts
    // with.
    for (primitive <- meta.getMetaPrimitives.asScala) primitive.getType match {
      case IMetaPrimitive.PrimitiveType.AutoNumber => obj.setValue(context, primitive.getName, nextValue(primitive))
      case _ if primitive.getDefaultValue != null => obj.setValue(context, primitive.getName, primitive.getDefaultValue)
      case _ =>
    }
    // The owner is the id of the context's user, or null when the context has no user.
    if (obj.hasMember("System.owner")) obj.setValue(context, "System.owner", currentUser(context))
    // Keyed by the session's id, so a later retrieveIdList in the same session finds the object
    // before it is committed.
    component.mxObjectCache.put(cacheKey(context), obj)
    obj
  }

  override def create(context: IContext, entityName: String): IDravivoObject = instantiate(context, entityName)

  /**
   * Sets every value that is valid; the wrong ones are reported together in one data validation
   * UserException, after the object was kept in the session.
   */
  override def change(context: IContext, obj: IDravivoObject, values: util.Map[String, String]): Unit = {
    // Collects the error fields of every member that fails, keyed by the object's numeric id.
    val info = new DataValidationInfo(obj.getId.toLong)
    // Each member is set on its own. A data validation UserException is collected and the loop
    // goes on; any other exception leaves the loop and skips the cache put. Example: {"Name" ->
    // "Bob", "Age" -> "x"} sets Name, collects Age's error, caches the object and then throws with
    // Age's message.
    for ((member, value) <- values.asScala)
      try obj.getMember(context, member).setValue(context, value, true)
      catch {
        case e: UserException if e.getCategory == UserException.ExceptionCategory.DataValidation =>
          info.errorFields.putAll(e.getDataValidationFeedback.errorFields)
      }
    component.mxObjectCache.put(cacheKey(context), obj)
    // The collected messages are joined with single spaces into the exception's message.
    if (!info.errorFields.isEmpty) throw new UserException(info.errorFields.values.asScala.mkString(" "), info)
  }

  /** The next number of an autonumber attribute, from its sequence. */
  private def nextValue(primitive: IMetaPrimitive): AnyRef = {
    // The sequence is read in a new system context rather than the caller's. The value is column 0
    // of the first row of the first table.
    val table = firstTable(bus.doRequest(createSystemContext, bus.createAutoNumberNextValueGetRequest(primitive)))
    table.getRows.get(0).getValue[AnyRef](null, 0)
  }

  /** The id of the context's user; null without one. */
  private def currentUser(context: IContext): IDravivoIdentifier =
    // Each step from context to session, user and user object is wrapped in Option, so a null at
    // any step yields null instead of an exception.
    Option(context).flatMap(c => Option(c.getSession)).flatMap(s => Option(s.getUser)).flatMap(u => Option(u.getDravivoObject)).map(_.getId).orNull

  override def commit(context: IContext, obj: IDravivoObject): IDravivoObject = {
    val dravivoObject = obj.asInstanceOf[DravivoObject]
    // One Date serves every timestamp, so a newly created object gets equal createdDate and
    // changedDate.
    val now = new java.util.Date()
    if (dravivoObject.isNew && dravivoObject.hasMember("createdDate")) dravivoObject.setValue(context, "createdDate", now)
    if (dravivoObject.hasMember("changedDate")) dravivoObject.setValue(context, "changedDate", now)
    if (dravivoObject.hasMember("System.changedBy")) dravivoObject.setValue(context, "System.changedBy", currentUser(context))
    // isNew picks CREATE or UPDATE, so it must be read before markCommitted changes the object's
    // state.
    val request = bus.createStoreRequest(if (dravivoObject.isNew) StoreType.CREATE else StoreType.UPDATE)
    request.addObject(obj)
    bus.doRequest(context, Seq(request))
    // Reached only when doRequest returns normally. A store that throws leaves markCommitted
    // uncalled and the object still in the session's cache.
    dravivoObject.markCommitted()
    component.mxObjectCache.remove(cacheKey(context), obj.getId)
    obj
  }

  /**
   * Dropping the cached copy makes the next retrieval in this session read from the store.
   */
  override def rollback(context: IContext, obj: IDravivoObject): IDravivoObject = {
    component.mxObjectCache.remove(cacheKey(context), obj.getId)
    // A new object was never stored, so it rolls back to null. Otherwise the stored version is
    // read again, or null when the store returns no row.
    if (obj.asInstanceOf[DravivoObject].isNew) null else retrieveFromStore(context, util.Arrays.asList(obj.getId)).asScala.headOption.orNull
  }

  override def delete(context: IContext, obj: IDravivoObject): Boolean = delete(context, util.Arrays.asList(obj))

  /**
   * Every access check runs before anything is removed, so one refused object aborts the whole
   * delete with nothing changed. The result is true whenever no exception is thrown.
   */
  override def delete(context: IContext, objects: util.List[IDravivoObject]): Boolean = {
    for (o <- objects.asScala if !o.asInstanceOf[DravivoObject].isDeleteAllowed(context))
      throw new UserException(UserException.ExceptionCategory.Security, "No access to delete " + o + ".")
    // New objects exist only in caches, so they are left out of the store request.
    val stored = objects.asScala.filterNot(_.asInstanceOf[DravivoObject].isNew)
    // Dropped from the caches of all sessions, and before the store request is sent, so this
    // happens even when that request then fails.
    objects.asScala.foreach(o => component.mxObjectCache.removeEverywhere(o.getId))
    // When every object is new, no store request is sent.
    if (stored.nonEmpty) {
      val request = bus.createStoreRequest(StoreType.DELETE)
      stored.foreach(request.addObject)
      bus.doRequest(context, Seq(request))
    }
    true
  }

  // retrieval

  private def toObjects(context: IContext, table: IDataTable): util.List[IDravivoObject] =
    // A null table gives an empty list. Otherwise each row becomes an object through the scheme
    // manager.
    if (table == null) new util.ArrayList[IDravivoObject]()
    else new util.ArrayList[IDravivoObject](table.getRows.asScala.map(row => schemes.getInstance(context, row)).asJava)

  /** The stored objects of the ids, read per entity. */
  private def retrieveFromStore(context: IContext, ids: util.List[IDravivoIdentifier]): util.List[IDravivoObject] = {
    val objects = new util.ArrayList[IDravivoObject]()
    // One identifier request per entity type, and ids with a null type are skipped. The map from
    // groupBy does not keep the order of the ids, which is why retrieveIdList puts the results
    // back into the requested order.
    for ((entity, sameEntity) <- ids.asScala.groupBy(_.getObjectType) if entity != null) {
      val request = bus.createIdentifierGetRequest()
      request.addIdentifiers(sameEntity.asJava)
      request.setResultType(ResultType.ENTITY)
      objects.addAll(toObjects(context, firstTable(bus.doRequest(context, request))))
    }
    objects
  }

  /** The first table of the result; null when the request was not mapped to a query (no access to the entity). */
  private def firstTable(dataSet: com.dravivo.systemwideinterfaces.connectionbus.data.IDataSet): IDataTable =
    dataSet.getTables.asScala.headOption.orNull

  override def retrieveId(context: IContext, id: IDravivoIdentifier): IDravivoObject =
    retrieveIdList(context, util.Arrays.asList(id)).asScala.headOption.orNull

  /**
   * Ids found in neither place are left out. A repeated id repeats its object: for ids [a, b, a]
   * with a cached and b stored, the result is [a, b, a], and only b goes to the store.
   */
  override def retrieveIdList(context: IContext, ids: util.List[IDravivoIdentifier]): util.List[IDravivoObject] = {
    val cached = ids.asScala.map(id => id -> component.mxObjectCache.fetch(cacheKey(context), id)).toMap
    // Only the cache misses are sent to the store.
    val stored = retrieveFromStore(context, new util.ArrayList(ids.asScala.filter(cached(_) == null).asJava)).asScala
      .map(o => o.getId -> o).toMap
    new util.ArrayList[IDravivoObject](ids.asScala.flatMap(id => Option(cached(id)).orElse(stored.get(id))).asJava)
  }

  /** A page of the objects of these ids as the list form finds them, sorted by the attribute -> "asc"/"desc" entries in order. */
  override def retrieveIdList(context: IContext, ids: util.List[IDravivoIdentifier], offset: Int, amount: Int,
                              sort: util.Map[String, String]): util.List[IDravivoObject] = {
    // A null sort gives no keys, which leaves the ids' own order. The page is cut in memory after
    // all objects are read: a negative offset counts as 0, an amount of 0 or less means all, and
    // offset 10 with amount 5 over 12 objects gives 2.
    val keys = Option(sort).map(_.asScala.toSeq).getOrElse(Nil)
    // The keys are tried in the map's iteration order, and the first non-zero result decides. The
    // path is resolved again in every comparison, so an association path retrieves the referenced
    // object each time.
    def compare(a: IDravivoObject, b: IDravivoObject): Int = keys.iterator.map { case (path, direction) =>
      val order = compareValues(sortValue(context, a, path.split("/").toList), sortValue(context, b, path.split("/").toList))
      if (direction.toLowerCase.startsWith("desc")) -order else order
    }.find(_ != 0).getOrElse(0)
    // The stable sort keeps equal objects in id order.
    val page = retrieveIdList(context, ids).asScala.sortWith(compare(_, _) < 0).drop(math.max(offset, 0))
    new util.ArrayList[IDravivoObject]((if (amount > 0) page.take(amount) else page).asJava)
  }

  /** The value a sort path ("Attribute" or "Module.Association/Module.Entity/Attribute") gives for the object. */
  private def sortValue(context: IContext, obj: IDravivoObject, path: List[String]): AnyRef = (obj, path) match {
    // A one-part path is read directly. Any other path reads the association, skips the entity
    // name and goes on with the rest: "M.Assoc/M.Ent/Name" continues with ["Name"] on the
    // referenced object. A two-part path ends on an empty rest and gives null.
    case (o: DravivoObject, member :: Nil) if o.hasMember(member) => o.getValue[AnyRef](context, member)
    case (o: DravivoObject, association :: _ :: rest) if o.hasMember(association) => o.getValue[AnyRef](context, association) match {
      // When the referenced object cannot be retrieved, the sort value is null.
      case id: IDravivoIdentifier => Option(retrieveId(context, id)).map(sortValue(context, _, rest)).orNull
      case _ => null
    }
    case _ => null
  }

  /**
   * Null sorts before every value; with the sign flipped for "desc", it sorts after every value
   * instead.
   */
  private def compareValues(a: AnyRef, b: AnyRef): Int = (a, b) match {
    case (null, null) => 0
    case (null, _) => -1
    case (_, null) => 1
    // Comparable values are compared directly only when their classes are equal. Anything else is
    // compared as text, so Integer 10 against Long 9 compares "10" with "9" and 10 comes first.
    case (x: Comparable[AnyRef @unchecked], y) if x.getClass == y.getClass => x.compareTo(y)
    case _ => a.toString.compareTo(b.toString)
  }

  /**
   * Asks for one id but returns every row of the first table, or an empty list when there is no
   * table.
   */
  override def retrieveByIdWithSchema(context: IContext, id: IDravivoIdentifier, schema: IRetrievalSchema): util.List[IDravivoObject] = {
    val request = bus.createIdentifierGetRequest()
    request.addIdentifier(id)
    request.setRetrievalSchema(schema)
    toObjects(context, firstTable(bus.doRequest(context, request)))
  }

  /** The objects an association leads to; walked in reverse (the objects whose member holds this one) when the object doesn't hold it. */
  override def retrieveByPath(context: IContext, obj: IDravivoObject, path: String): util.List[IDravivoObject] =
    // The reverse case applies when the object has no member of that name but its meta object
    // lists the association as a child. For parent "M.Order", path "M.Order_Customer" and id 42,
    // the query is "//M.Order[M.Order_Customer = '42']".
    if (!obj.getMembers(context).containsKey(path) && obj.getMetaObject.getMetaAssociationChild(path) != null)
      retrieveXPathQueryEscaped(context, "//%s[%s = '%s']", obj.getMetaObject.getMetaAssociationChild(path).getParent.getName, path, obj.getId.toLong.toString)
    else obj.getValue[AnyRef](context, path) match {
      // An empty association gives an empty list, a single reference gives a one-element lookup,
      // and a list of references is looked up as a whole.
      case null => new util.ArrayList[IDravivoObject]()
      case id: IDravivoIdentifier => retrieveIdList(context, util.Arrays.asList(id))
      case ids: util.List[IDravivoIdentifier @unchecked] => retrieveIdList(context, ids)
    }

  private def xpathRequest(xpath: String, amount: Int, offset: Int, sort: util.Map[String, String], depth: Int): IXPathTextGetRequest = {
    val request = bus.createXPathTextGetRequest()
    request.setQuery(xpath)
    request.setResultType(ResultType.ENTITY)
    val schema = bus.createRetrievalSchema()
    // Amount and offset are set only when positive, so -1 or 0 leaves the schema's own defaults.
    if (amount > 0) schema.setAmount(amount)
    if (offset > 0) schema.setOffset(offset)
    schema.setAssociationDepth(depth)
    // Any direction starting with "desc" (case ignored) is DESC, and anything else is ASC. Entries
    // are added in the map's iteration order.
    if (sort != null) for ((member, direction) <- sort.asScala)
      schema.addSortExpression(member, if (direction.toLowerCase.startsWith("desc")) ISortExpression.SortDirection.DESC else ISortExpression.SortDirection.ASC)
    request.setRetrievalSchema(schema)
    request
  }

  override def retrieveXPathQuery(context: IContext, xpath: String, amount: Int, offset: Int, sort: util.Map[String, String], depth: Int): util.List[IDravivoObject] =
    toObjects(context, firstTable(bus.doRequest(context, xpathRequest(xpath, amount, offset, sort, depth))))

  override def retrieveXPathQuery(context: IContext, xpath: String, amount: Int, offset: Int, variables: util.Map[String, String]): util.List[IDravivoObject] = {
    // Each "[%name%]" placeholder takes its value with single quotes doubled, and a null value
    // leaves an empty string: Name = "O'Neil" puts "O''Neil" in the text. The call then runs with
    // no sort and depth 0.
    val filled = Option(variables).map(_.asScala).getOrElse(Map.empty[String, String]).foldLeft(xpath) {
      case (text, (name, value)) => text.replace("[%" + name + "%]", if (value == null) "" else value.replace("'", "''"))
    }
    retrieveXPathQuery(context, filled, amount, offset, null, 0)
  }

  override def retrieveXPathQueryEscaped(context: IContext, format: String, args: String*): util.List[IDravivoObject] =
    // Single quotes in every argument are doubled before formatting; a null argument stays null,
    // and String.format prints it as "null". Amount and offset -1 mean no limit in xpathRequest.
    retrieveXPathQuery(context, String.format(format, args.map(a => if (a == null) null else a.replace("'", "''")): _*), -1, -1, null)

  private def aggregate(context: IContext, xpath: String): AnyRef = {
    val request = bus.createXPathTextGetRequest()
    request.setQuery(xpath)
    request.setResultType(ResultType.RAW)
    val table = firstTable(bus.doRequest(context, request))
    // Returns the first column of the first raw row, or null when there is no table or no row.
    if (table == null || table.getRows.isEmpty) null else table.getRows.get(0).getValue[AnyRef](context, 0)
  }

  /**
   * No result gives 0. Decimals are cut off by longValue, so 2.9 becomes 2, and a date becomes its
   * milliseconds since the epoch.
   */
  override def retrieveXPathQueryAggregate(context: IContext, xpath: String): java.lang.Long = aggregate(context, xpath) match {
    case null => 0L
    case n: Number => n.longValue
    case date: java.util.Date => date.getTime
  }

  /**
   * Unlike the Long form, no result gives null here, not 0.
   */
  override def retrieveXPathQueryAggregateDouble(context: IContext, xpath: String): java.lang.Double = aggregate(context, xpath) match {
    case null => null
    case n: Number => n.doubleValue
  }

  /**
   * Uses the caller's schema and count flag unchanged, and gives null when the request was not
   * mapped to a query.
   */
  override def retrieveXPathSchemaRaw(context: IContext, xpath: String, retrieveCount: Boolean, schema: IRetrievalSchema): IDataTable = {
    val request = bus.createXPathTextGetRequest()
    request.setQuery(xpath)
    request.setResultType(ResultType.RAW)
    request.setRetrieveCount(retrieveCount)
    request.setRetrievalSchema(schema)
    firstTable(bus.doRequest(context, request))
  }

  /**
   * Wraps the text in a raw OQL request and runs it through the request overload below.
   */
  override def retrieveOQLDataTable(context: IContext, oql: String): IDataTable = {
    val request = bus.createOQLTextGetRequest()
    request.setQuery(oql)
    request.setResultType(ResultType.RAW)
    retrieveOQLDataTable(context, request)
  }

  override def retrieveOQLDataTable(context: IContext, request: IGetRequest): IDataTable = firstTable(bus.doRequest(context, request))

  override def createRetrievalSchema(): IRetrievalSchema = bus.createRetrievalSchema()

  override def createMetaAssociationSchema(associationName: String, schema: IRetrievalSchema): IMetaAssociationSchema =
    bus.createMetaAssociationSchema(associationName, schema)

  override def createOQLTextGetRequest(): IOQLTextGetRequest = bus.createOQLTextGetRequest()

  override def createXPathTextGetRequest(): IXPathTextGetRequest = bus.createXPathTextGetRequest()

  // microflows and Java actions (made and run by the component's action factory)

  override def execute[R](context: IContext, actionName: String, params: AnyRef*): R = component.actionFactory.execute[R](context, actionName, params)

  override def execute[R](context: IContext, actionName: String, params: util.Map[String, AnyRef]): R = component.actionFactory.execute[R](context, actionName, params)

  override def executeAsync(context: IContext, actionName: String, asyncId: Long, params: util.Map[String, AnyRef]): Future[AnyRef] =
    component.actionFactory.executeAsync(context, actionName, asyncId, params)

  override def executeAsync(context: IContext, actionName: String, asyncId: Long, params: AnyRef*): Future[AnyRef] =
    component.actionFactory.executeAsync(context, actionName, asyncId, params)

  override def getReturnType(actionName: String): IDataType = component.actionFactory.getReturnType(actionName)

  /**
   * Scheduling and removal are both handled by the component's action manager.
   */
  override def schedule(action: CoreAction[_], delay: Long, unit: TimeUnit): RunnableScheduledFuture[_] =
    component.actionManager.schedule(action, delay, unit)

  override def removeScheduledFuture(future: RunnableScheduledFuture[_]): Unit = component.actionManager.removeScheduledFuture(future)

  // texts

  private def languageCode(context: IContext): String =
    // A null context, or one without a session, falls back to the project's default language.
    Option(context).flatMap(c => Option(c.getSession)).map(_.getLanguage.getCode).getOrElse(component.projectStore.defaultLanguage)

  override def getInternationalizedString(context: IContext, key: String, args: AnyRef*): String =
    component.i18nModule.getText(languageCode(context), key, args)

  override def getInternationalizedString(languageCode: String, key: String, args: AnyRef*): String =
    component.i18nModule.getText(languageCode, key, args)

  /**
   * Underscores become hyphens to form a language tag, so "en_US" becomes "en-US" and gives Locale
   * en_US.
   */
  override def getLocale(context: IContext): Locale = Locale.forLanguageTag(languageCode(context).replace('_', '-'))

  // files and images

  override def storeFileDocumentContent(context: IContext, fileDocument: IDravivoObject, fileName: String, content: InputStream): Unit =
    component.fileProcessor.storeFileDocumentContent(context, fileDocument, fileName, content)

  override def storeFileDocumentContent(context: IContext, fileDocument: IDravivoObject, content: InputStream): Unit =
    // Same as the four-argument form with a null file name.
    component.fileProcessor.storeFileDocumentContent(context, fileDocument, null, content)

  override def storeImageDocumentContent(context: IContext, image: IDravivoObject, content: InputStream, thumbnailWidth: Int, thumbnailHeight: Int): Unit =
    component.fileProcessor.storeImageDocumentContent(context, image, content, thumbnailWidth, thumbnailHeight)

  override def getFileDocumentContent(context: IContext, fileDocument: IDravivoObject): InputStream =
    component.fileProcessor.getFileDocumentContent(context, fileDocument)

  override def getImage(context: IContext, image: IDravivoObject, thumbnail: Boolean): InputStream =
    component.fileProcessor.getImage(context, image, thumbnail)
}

object InternalCore {

  /** The DTAP mode the runtime runs in: development, test, acceptance or production. */
  sealed abstract class Mode(val letter: String)

  object Mode {
    case object DEVELOPMENT extends Mode("D")
    case object TEST extends Mode("T")
    case object ACCEPTANCE extends Mode("A")
    case object PRODUCTION extends Mode("P")

    /**
     * The order in which fromSetting searches.
     */
    val values: Seq[Mode] = Seq(DEVELOPMENT, TEST, ACCEPTANCE, PRODUCTION)

    /** Reads a mode from its letter (D, T, A, P) or its name. */
    def fromSetting(setting: String): Mode =
      // Matches the letter or the case object's name with case ignored, so "p" and "Production"
      // both give PRODUCTION. Any other text, null included, throws IllegalArgumentException.
      values.find(m => m.letter.equalsIgnoreCase(setting) || m.toString.equalsIgnoreCase(setting))
        .getOrElse(throw new IllegalArgumentException("Unknown DTAP mode '" + setting + "'."))
  }
}
