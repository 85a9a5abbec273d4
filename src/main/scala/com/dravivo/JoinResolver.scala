package com.dravivo

import java.{util => ju}

import com.dravivo.connectionbus.ConnectionBusRuntimeException
import com.dravivo.connectionbus.retrieve.query.oql._
import com.dravivo.systemwideinterfaces.SystemModuleConstants
import com.dravivo.systemwideinterfaces.core.meta.{IMetaAssociation, IMetaObject, IMetaPrimitive}

import scala.collection.JavaConverters._
import scala.collection.mutable

/**
 * Resolves the names a query uses (a location's alias or entity, an attribute, an association, a
 * path of associations and entities) to the tables and columns of the database, and makes the
 * joins they need: an association step joins its link table and then the entity's table; an
 * attribute of a generalization joins that entity's table on the same id; an association's value
 * (a reference) is the id in its link table. A name that is not one of this query's locations is
 * looked up in the enclosing query (a correlated sub query). Joins wait here by their alias until
 * the query takes them (QueryContext.removeJoinElements), so that each is made once.
 */
class JoinResolver(private[dravivo] val context: QueryContext) {
  import JoinResolver._

  private val metaData = context.getMetaData
  private val core = context.getCore
  private val pending = new ju.LinkedHashMap[String, ju.List[JoinClauseElement]]()
  private val known = mutable.Set[String]()
  private val required = new ju.ArrayList[JoinClauseElement]()
  private var existing = false

  /** Whether the last join asked for (resolveJoin, require) was made before. */
  def isExisting: Boolean = existing

  /** The joins waiting under the alias; they are handed over once. */
  def findElements(alias: String): java.lang.Iterable[JoinClauseElement] = pending.remove(alias)

  /** Every join this resolver made, in the order it made them. */
  def getRequiredJoins: ju.List[JoinClauseElement] = required

  /** The join of a location's root table, for an entity with generalizations: the root holds the id column others refer to. */
  def resolveJoin(metaObject: IMetaObject, root: IMetaObject, alias: String): JoinClauseElement =
    tableJoin(alias, metaObject, root)

  /** Makes the join known and hands it to the query, unless it already is. */
  def require(join: JoinClauseElement): Unit = {
    val alias = join.getFromLocation.getAlias
    existing = known.contains(alias)
    if (!existing) {
      known += alias
      required.add(join)
      pending.computeIfAbsent(alias, _ => new ju.ArrayList[JoinClauseElement]()).add(join)
      context.removeJoinElements(alias)
    }
  }

  /** The table of a generalization of a location's entity, joined on the id: the alias of that table. */
  def tableAlias(alias: String, entity: IMetaObject, declaring: IMetaObject): String =
    if (declaring == null || declaring.getName == entity.getName) alias
    else {
      val join = tableJoin(alias, entity, declaring)
      require(join)
      join.getFromLocation.getAlias
    }

  private def tableJoin(alias: String, entity: IMetaObject, declaring: IMetaObject): JoinClauseElement = {
    val tableAlias = metaData.getUniqueAlias(alias + "$" + declaring.getName)
    val on = new WhereClause().addItem(new WhereTerm(WhereTerm.WhereTermOperatorType.EQUAL,
      new SelectorLocation(tableAlias + "." + metaData.getIdColumn), new SelectorLocation(alias + "." + metaData.getIdColumn)))
    new JoinClauseElement(JoinOperator.JoinOperatorType.INNER, new FromLocation(metaData.getTableName(declaring), tableAlias), on)
  }

  // locations

  private def entries: Seq[FromEntry] = context.getOriginalFromLocations.values.asScala.toSeq

  private def entry(uniqueName: String): FromEntry =
    Option(context.getOriginalFromLocations.get(uniqueName)).orElse(Option(context.getJoinedFromLocation(uniqueName))).orNull

  private def location(entry: FromEntry): Location = Location(entry.getAlias, entry.getMetaObject, this, entry.getUniqueName)

  /** The location of a unique name in this query or an enclosing one. */
  def findLocation(uniqueName: String): Location = entry(uniqueName) match {
    case null => Option(context.getParentContext).map(_.getJoinResolver.findLocation(uniqueName)).orNull
    case found => location(found)
  }

  /** The first FROM location. */
  def defaultLocation: Location = context.getFirstFromElement match {
    case null => null
    case first => location(Option(entry(first.getUniqueName)).getOrElse(new FromEntry(core, metaData, first)))
  }

  /** The longest unique name of a location that the name starts with before a dot. */
  private def dottedLocation(name: String): Option[(Location, String)] = {
    def names(resolver: JoinResolver): Seq[String] = resolver.localNames ++
      Option(resolver.context.getParentContext).map(p => names(p.getJoinResolver)).getOrElse(Nil)
    names(this).filter(u => name.startsWith(u + ".")).sortBy(-_.length).headOption.map(u => (findLocation(u), name.substring(u.length + 1)))
  }

  private def localNames: Seq[String] = entries.map(_.getUniqueName)

  // resolving names

  /**
   * Resolves a name such as "Name", "c.Name", "c/Name", "c/Mod.Assoc/Mod.Entity/Name", "Mod.Entity" with all members ("*" after a slash)
   * or "Mod.Entity.ID". Association steps are joined with the given join type.
   */
  def resolve(name: String, joinType: JoinOperator.JoinOperatorType): Resolved = {
    val segments = name.split("/").toList
    val (start, rest): (Location, List[String]) =
      if (segments.size > 1 && findLocation(segments.head) != null) (findLocation(segments.head), segments.tail)
      else if (segments.size == 1 && findLocation(name) != null) (findLocation(name), Nil)
      else if (segments.size == 1) dottedLocation(name).map { case (l, r) => (l, List(r)) }.getOrElse((defaultLocation, segments))
      else dottedLocation(segments.head).map { case (l, r) => (l, r :: segments.tail) }.getOrElse((defaultLocation, segments))
    if (start == null) throw new ConnectionBusRuntimeException("The query has no location for '" + name + "'.")
    start.resolver.walk(start, rest, joinType, name)
  }

  private def walk(location: Location, rest: List[String], joinType: JoinOperator.JoinOperatorType, name: String): Resolved = rest match {
    case Nil => Whole(location)
    case "*" :: Nil => All(location)
    case memberName :: Nil => member(location, memberName, name)
    case step :: target :: more =>
      val next = associationStep(location, step, target, joinType, null)
      if (next == null) throw new ConnectionBusRuntimeException("'" + step + "/" + target + "' is no association step from " + location.entity.getName + " in '" + name + "'.")
      walk(next, more, joinType, name)
  }

  private def member(location: Location, memberName: String, name: String): Resolved = {
    val entity = location.entity
    if (entity == null) ColumnOf(location, location.alias + "." + memberName, null, null, id = false)
    else if (memberName.equalsIgnoreCase(metaData.getIdColumn))
      ColumnOf(location, location.alias + "." + metaData.getIdColumn, null, null, id = true)
    else Option(entity.getMetaPrimitive(memberName)) match {
      case Some(primitive) =>
        val table = tableAlias(location.alias, entity, primitive.getParent)
        ColumnOf(location, table + "." + metaData.getColumnName(primitive), primitive, null, id = false)
      case None =>
        val found = MetaObjectLookup.getMetaAssociation(entity, memberName.stripPrefix("@"))
        if (found == null) throw new ConnectionBusRuntimeException("'" + memberName + "' is no member of " + entity.getName + " in '" + name + "'.")
        ColumnOf(location, referenceColumn(location, found, memberName.startsWith("@")), null, found, id = false)
    }
  }

  /** The entity is on the association's parent side (unless reversed, for an association of an entity with itself). */
  private def isParentSide(entity: IMetaObject, association: IMetaAssociation, reversed: Boolean): Boolean =
    !reversed && core.isSubClassOf(association.getParent.getName, entity.getName)

  /** The column holding the id of the object an association leads to from a location. */
  def referenceColumn(location: Location, association: IMetaAssociation, reversed: Boolean): String =
    if (SystemMembers.contains(association.getName))
      tableAlias(location.alias, location.entity, association.getParent) + "." + metaData.getReferenceColumnName(association)
    else {
      val parentSide = isParentSide(location.entity, association, reversed)
      val link = linkJoin(location, association, parentSide, JoinOperator.JoinOperatorType.LEFT_OUTER, null)
      link + "." + (if (parentSide) metaData.getChildColumnName(association) else metaData.getParentColumnName(association))
    }

  /** Joins the link table of an association to a location: the alias of the link table. */
  private def linkJoin(location: Location, association: IMetaAssociation, parentSide: Boolean, joinType: JoinOperator.JoinOperatorType,
                       linkAlias: String): String = {
    val alias = Option(linkAlias).getOrElse(metaData.getUniqueAlias(location.alias + "$" + association.getName + (if (parentSide) "" else "$r")))
    val own = if (parentSide) metaData.getParentColumnName(association) else metaData.getChildColumnName(association)
    val on = new WhereClause().addItem(new WhereTerm(WhereTerm.WhereTermOperatorType.EQUAL,
      new SelectorLocation(alias + "." + own), new SelectorLocation(location.alias + "." + metaData.getIdColumn)))
    location.resolver.require(new JoinClauseElement(joinType, new FromLocation(metaData.getAssociationTableName(association), alias), on))
    alias
  }

  /**
   * Joins an association step to a location: its link table, then the target entity's table (under
   * the given alias, or one made of the path). Null when the step is no association to the entity.
   */
  def associationStep(location: Location, step: String, targetName: String, joinType: JoinOperator.JoinOperatorType, targetAlias: String): Location = {
    val reversed = step.startsWith("@")
    val target = core.getMetaObject(targetName.stripPrefix("@"))
    val association: IMetaAssociation = if (location.entity == null || target == null) null else MetaObjectLookup.getMetaAssociation(location.entity, step.stripPrefix("@"))
    if (association == null) null
    else if (SystemMembers.contains(association.getName)) {
      val alias = Option(targetAlias).getOrElse(metaData.getUniqueAlias(location.alias + "$" + association.getName + "$" + target.getName))
      val on = new WhereClause().addItem(new WhereTerm(WhereTerm.WhereTermOperatorType.EQUAL,
        new SelectorLocation(alias + "." + metaData.getIdColumn), new SelectorLocation(referenceColumn(location, association, reversed = false))))
      location.resolver.require(new JoinClauseElement(joinType, new FromLocation(metaData.getTableName(target), alias), on))
      Location(alias, target, location.resolver, location.path + "/" + step + "/" + targetName)
    } else {
      val parentSide = isParentSide(location.entity, association, reversed)
      val alias = Option(targetAlias).getOrElse(metaData.getUniqueAlias(location.alias + "$" + association.getName + (if (parentSide) "" else "$r") + "$" + target.getName))
      val link = linkJoin(location, association, parentSide, joinType, metaData.getUniqueAlias(alias + "$link"))
      val other = if (parentSide) metaData.getChildColumnName(association) else metaData.getParentColumnName(association)
      val on = new WhereClause().addItem(new WhereTerm(WhereTerm.WhereTermOperatorType.EQUAL,
        new SelectorLocation(alias + "." + metaData.getIdColumn), new SelectorLocation(link + "." + other)))
      location.resolver.require(new JoinClauseElement(joinType, new FromLocation(metaData.getTableName(target), alias), on))
      Location(alias, target, location.resolver, location.path + "/" + step + "/" + targetName)
    }
  }

  /** Joins the path of a JOIN location ("c/Mod.Assoc/Mod.Entity") with the location's own alias for its last entity. */
  def joinPath(entry: FromEntry, joinType: JoinOperator.JoinOperatorType): Unit = {
    val steps = entry.getElement.asInstanceOf[FromLocation].getElements.toList
    var current = findLocation(steps.head)
    if (current == null) throw new ConnectionBusRuntimeException("The join '" + entry.getElement + "' starts at an unknown location.")
    steps.tail.grouped(2).toList.zipWithIndex.foreach { case (pair, i) =>
      val last = i == (steps.size - 1) / 2 - 1
      current = associationStep(current, pair.head, pair(1), joinType, if (last) entry.getAlias else null)
      if (current == null) throw new ConnectionBusRuntimeException("The join '" + entry.getElement + "' has no association step '" + pair.mkString("/") + "'.")
    }
  }

  private val SystemMembers = Set(SystemModuleConstants.OWNER, SystemModuleConstants.CHANGED_BY)
}

object JoinResolver {
  /** A location of a query: the alias of its table, its entity, the resolver of its query and its path. */
  case class Location(alias: String, entity: IMetaObject, resolver: JoinResolver, path: String)

  /** What a name stands for. */
  sealed trait Resolved
  /** A location (an entity reached by a path) as a whole. */
  case class Whole(location: Location) extends Resolved
  /** All members of a location ("*"). */
  case class All(location: Location) extends Resolved
  /** A column: the id, an attribute, or an association's object id. */
  case class ColumnOf(location: Location, column: String, primitive: IMetaPrimitive, association: IMetaAssociation, id: Boolean) extends Resolved
}
