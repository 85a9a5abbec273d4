/*
 * Looks up objects for client-supplied ids and adds each one to the current session's client
 * roots. If the options name a path-set schema holder, only the first id is loaded as a root, and
 * every path from it is walked to gather related ids. Otherwise all distinct ids are fetched in
 * one list call with paging and sorting. collect merges what followPath finds for each path, and
 * getRelatedObjects reuses the objects loaded on the way so that only the remaining ids are
 * fetched.
 */
package com.dravivo

import java.util.{UUID, List => JList, Map => JMap}

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.core._
import com.dravivo.util.paths.{AttributePath, MetaObjectPathStep}
import org.apache.commons.lang3.StringUtils
import org.json.JSONObject

import scala.collection.JavaConverters._
import scala.collection.mutable

/**
 * Serves a list of object ids. If a path-set schema holder is named, it returns one root plus the
 * objects reachable along that holder's paths; otherwise it returns a plain id-list retrieval.
 */
class ObjectRetrievalHandler(protected val core: ICore, private val resolver: RuntimeHost) extends ClientAction {
  setNameChecked(ClientKeys.objectRetrievalName)

  override def execute(obj: JSONObject): JMap[String, AnyRef] = {
    val result = mutable.LinkedHashMap[String, AnyRef]()
    // Ids keep request order, and duplicates survive here; only the plain branch removes them with
    // distinct.
    val guids: mutable.Buffer[IDravivoIdentifier] = JsonHelper.MODULE$.toStringList(obj.getJSONArray(ClientKeys.guids)).asScala map core.createDravivoIdentifier

    // An empty id list returns an empty map with no result key, and nothing is added to the
    // session.
    if (guids.size == 0) {
      return result.toMap[String, AnyRef].asJava
    }

    val options = obj.getJSONObject(ClientKeys.options)
    val schemaId = options.optString(ClientKeys.guid)
    // The schema holder is resolved only when options carry a non-empty guid. Otherwise it stays null,
    // which leads to the plain retrieval and allows a primitive-name schema.
    val schemaHolder = if (StringUtils.isNotEmpty(schemaId)) resolver.getSchemaHolder(UUID.fromString(schemaId)) else null

    val objects = schemaHolder match {
      case pathSetNode: PathSetNode =>
        // The first id is the only root in this branch; any further ids are ignored.
        val root = core.retrieveId(getContext, guids(0))
        if (root == null)
          List.empty
        else {
          val paths = pathSetNode.getPaths
          root :: getRelatedObjects(root, paths)
        }
      case _ =>
        // A missing limit or offset defaults to -1 and is narrowed with intValue before the list
        // call.
        val limit = options.optLong(ClientKeys.limit, -1)
        val offset = options.optLong(ClientKeys.offset, -1)
        // Sortings are parsed against the object type of the first id, whatever types the other
        // ids have.
        val metaObject = guids(0).getObjectType
        val associationMap = JsonHelper.MODULE$.parseSortings(core, metaObject, options.optJSONArray(ClientKeys.attributes))
        core.retrieveIdList(getContext, guids.distinct.asJava, offset.intValue, limit.intValue, associationMap).asScala.toList
    }

    val currentSession = getContext.getSession
    // Returned objects are registered on the session of the current request, not on the schema
    // holder resolved from options.
    objects foreach (x => currentSession.addToClientRoots(x.getId))

    // A schema holder that is not a PathSetNode also gets no schema here, even though it took the
    // plain branch.
    val schema = if (schemaHolder != null)
      None
    else {
      val primitiveAttributesToInclude = JsonHelper.MODULE$.toStringList(options.optJSONArray(ClientKeys.primitiveNames))
      if (primitiveAttributesToInclude.size() > 0) {
        val retrievalSchema = core.createRetrievalSchema()
        retrievalSchema.addAllMetaPrimitiveNames(primitiveAttributesToInclude)
        Option(retrievalSchema)
      } else
        None
    }

    // The rows slot is None because this handler returns objects only.
    result.put(ClientKeys.result, new SchemaObjects(None, Option(objects), schema))
    result.toMap[String, AnyRef].asJava
  }

  /**
   * Objects loaded during traversal come first, then the objects from a single retrieveIdList
   * call; within each group the order follows set iteration, which is not defined.
   */
  private def getRelatedObjects(root: IDravivoObject, paths: Set[AttributePath]): List[IDravivoObject] = {
    val (ids, objectMap) = collect(root, paths)
    // Objects already retrieved while following the paths are reused, the rest is fetched in one go
    val (allIdsWhichHaveAnObject, allIdsWhichHaveNoObject) = ids.partition(objectMap.contains)
    (allIdsWhichHaveAnObject.toList map objectMap) ::: core.retrieveIdList(getContext, allIdsWhichHaveNoObject.toList.asJava).asScala.toList
  }

  /**
   * Calls followPath once per path and unions the results, so an id reached by several paths
   * appears once; each path starts with empty maps, so objects loaded by one path are not reused
   * while walking another.
   */
  private def collect(root: IDravivoObject, paths: Set[AttributePath]): (Set[IDravivoIdentifier], Map[IDravivoIdentifier, IDravivoObject]) = {
    val identifiers = mutable.HashSet[IDravivoIdentifier]()
    val objects = mutable.HashMap[IDravivoIdentifier, IDravivoObject]()
    paths.foreach(path => {
      val (moreIds, moreObjs) = followPath(root, path)
      identifiers ++= moreIds
      objects ++= moreObjs
    })
    (identifiers.toSet, objects.toMap)
  }

  /**
   * Each non-final step reads the association from the current parent and loads the object it
   * points to as the next parent. The value of the last step, a single identifier or a list, is
   * collected as ids. Missing read access, a null value, a type mismatch or an object that cannot
   * be loaded ends the walk early, keeping the parents loaded so far but no ids. Example: for a
   * path a.b where a points to X and b holds [Y, Z], the result is ids {Y, Z} and objects {X ->
   * X}.
   */
  def followPath(root: IDravivoObject, path: AttributePath): (mutable.HashSet[IDravivoIdentifier], mutable.HashMap[IDravivoIdentifier, IDravivoObject]) = {
    val identifiers = mutable.HashSet[IDravivoIdentifier]()
    val objects = mutable.HashMap[IDravivoIdentifier, IDravivoObject]()

    val steps = path.getMetaObjectPath.getSteps.iterator()
    var parent = root
    while (steps.hasNext) {
      val step = steps.next()
      val attribute = parent.getMember(getContext, step.getAssociationName)

      if (!attribute.hasReadAccess(getContext))
        return (identifiers, objects)

      val value = attribute.getValue(getContext)

      if (value == null)
        return (identifiers, objects)

      if (!isMatchingType(step, value))
        return (identifiers, objects)

      if (steps.hasNext) {
        // A non-final step is expected to hold a single identifier, which names the next parent.
        val next = value.asInstanceOf[IDravivoIdentifier]
        if (objects.contains(next))
          parent = objects.get(next).getOrElse(null)
        else {
          parent = core.retrieveId(getContext, next)
          if (parent == null)
            return (identifiers, objects)
          else
            objects += (parent.getId -> parent)
        }
      } else {
        value match {
          case id: IDravivoIdentifier =>
            identifiers += id
          case list: JList[IDravivoIdentifier@unchecked] =>
            identifiers ++= list.asScala
        }
      }
    }

    (identifiers, objects)
  }

  /**
   * An identifier is checked with core.isSubClassOf against the step's meta object name; lists and
   * all other values pass, so list elements are never type-checked.
   */
  private def isMatchingType(step: MetaObjectPathStep, value: Any): Boolean = {
    value match {
      case id: IDravivoIdentifier => core.isSubClassOf(step.getMetaObjectName, id.getObjectType)
      case _ => true
    }
  }

}
