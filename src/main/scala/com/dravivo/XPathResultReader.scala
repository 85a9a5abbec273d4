/*
 * Runs XPath retrievals for the web client and packs the results into an ordered map. retrieve
 * builds its schema from a SchemaHolder node, and retrieveFromJson builds it from a client JSON
 * description. Both add sorting, create a RetrieveXPathSchemaRawAction, apply timeout and security
 * options through configureAction, and hand the returned table to buildResultMap. The helpers
 * resetSchema, populateSchema and addAssociationSchemas recurse through nested association
 * schemas.
 */
package com.dravivo

import scala.collection.JavaConverters._
import scala.collection.mutable

import org.json.{ JSONArray, JSONObject }

import com.dravivo.core.action.user.RetrieveXPathSchemaRawAction
import com.dravivo.core.component.ICore
import com.dravivo.core.objectmanagement.SchemeManager
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataTable
import com.dravivo.systemwideinterfaces.connectionbus.requests.{ AggregateFunction, IRetrievalSchema }
import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.webui.WebUIException

class XPathResultReader(core: ICore, helper: RuntimeHost, schemeManager: SchemeManager, context: IContext) {

  def retrieve(holder: SchemaHolder, xPath: String, schemaId: String, 
              entityName: String, array: JSONArray, offset: Long, amount: Long,
              includeCount: Boolean, hasAggregates: Boolean,
              plainObjects: Boolean): mutable.LinkedHashMap[String, Any] = {
    // Aggregates are fetched only when requested; the empty list otherwise means buildResultMap
    // reads no aggregate values.
    val aggregates: List[(String, AggregateFunction)] = {
      if (hasAggregates)
        JsonHelper.MODULE$.getAggregates(helper, schemaId)
      else
        List.empty
    }
    
    val template = holder.getSchema

    // The holder's schema is kept as the template for building results, while the created schema
    // takes the offset, amount and sort settings and goes with the action.
    val schema = holder.createSchema
    schema.setOffset(offset)
    
    JsonHelper.MODULE$.addSortExpressions(core, schema, entityName, array)
    // The amount depends on the node type: a SizedNode uses its count and ignores the amount
    // argument, a LevelNode uses its page size, and any other holder uses the caller's amount.
    // Only a SizedNode adds the aggregate row definition.
    holder match {
      case sized: SizedNode =>
        schema.setAmount(sized.getCount)
        if (hasAggregates)
          schema.addAggregateRowDefinition(JsonHelper.MODULE$.toMap(aggregates))
        // For a MultiNode the created schema is cleared at every level, and the template gets all
        // primitives of each entity level.
        if (sized.isInstanceOf[MultiNode]) {
          resetSchema(schema)
          populateSchema(template)
        }
      case level: LevelNode =>
        schema.setAmount(level.getPageSize)
        resetSchema(schema)
        populateSchema(template)
      case _ =>
        schema.setAmount(amount)
    }
    
    val action = new RetrieveXPathSchemaRawAction(context, xPath, includeCount, false, schema)
    action.getMetaInfo.put("pageName", holder.getName)
    // Only a GridNode whose hasEditableColumns is true skips the read-only access check.
    val checkAccess = holder match {
      case grid: GridNode if grid.hasEditableColumns => false
      case _ => true
    }
    if (checkAccess)
      action.setCheckOnlyReadAccess(true)
    // holder.isExtended drives the security option set in configureAction.
    configureAction(action, entityName, holder.isExtended)
    buildResultMap(action.call(), template, hasAggregates, aggregates, includeCount, holder.isExtended, plainObjects)
  }

  def retrieveFromJson(json: JSONObject, xPath: String, 
                      entityName: String, array: JSONArray, offset: Long,
                      amount: Long, includeCount: Boolean): mutable.LinkedHashMap[String, Any] = {
    val list = JsonHelper.MODULE$.toStringList(json.optJSONArray(ClientKeys.primitiveNamesKey))
    val associations = json.optJSONObject(ClientKeys.associationsKey)

    // When the keys are absent, optInt gives depth 0 and optBoolean gives distinct false.
    val depth = json.optInt(ClientKeys.depthKey)
    val distinct = json.optBoolean(ClientKeys.distinctKey)

    val template = core.createRetrievalSchema
    template.setAssociationDepth(depth)
    template.setMetaObjectName(entityName)
    template.addAllMetaPrimitiveNames(list)
    if (associations != null) {
      addAssociationSchemas(template, associations)
    }

    // The template keeps the client's field and association layout for building results; the copy
    // takes distinct, amount, offset and sorting.
    val schema = RetrievalSchemaUtil.MODULE$.copySchema(core, template)
    schema.setDistinct(distinct)
    schema.setAmount(amount)
    schema.setOffset(offset)
    JsonHelper.MODULE$.addSortExpressions(core, schema, entityName, array)

    val action = new RetrieveXPathSchemaRawAction(context, xPath, includeCount, false, schema)
    val metaObject = core.getMetaObject(entityName)
    // With no names listed, the result is true if any primitive of the entity is virtual;
    // otherwise only the named ones are checked, and an unknown name throws. For example, names
    // Name and Total where Total is virtual give true.
    val hasVirtual = {
      if (list.size == 0)
        metaObject.getMetaPrimitives.asScala.exists { value =>
          value.isVirtual
        }
      else
        list.asScala.exists { name =>
          val metaPrimitive = metaObject.getMetaPrimitive(name)
          if (metaPrimitive == null) {
            throw new WebUIException(s"Invalid attribute '$name' for entity '$entityName'")
          }
          metaPrimitive.isVirtual
        }
    }
    configureAction(action, entityName, hasVirtual)
    // A retrieval with virtual attributes comes back as instances rather than raw rows; no
    // aggregate row is read here.
    buildResultMap(action.call(), template, false, null, includeCount, hasVirtual, false)
  }

  private def addAssociationSchemas(schema: IRetrievalSchema, json: JSONObject): Unit = {
    val metaObjectName = schema.getMetaObjectName
    val metaObject = core.getMetaObject(metaObjectName)

    for (associationName <- json.keys.asScala) {
      val parent = metaObject.getMetaAssociationParent(associationName)
      // The target is the entity at the other end of the association from this schema's entity: if
      // there is no parent end, or the parent end's child is this entity, the child end's parent
      // name is used.
      val targetEntity = {
        if (parent == null || parent.getChild.getName.equals(metaObjectName))
          metaObject.getMetaAssociationChild(associationName).getParent.getName
        else
          parent.getChild.getName
      }

      val associationJson = json.getJSONObject(associationName)
      val list = JsonHelper.MODULE$.toStringList(associationJson.getJSONArray(ClientKeys.primitiveNamesKey))
      // A missing amount key gives -1; nested schemas and, afterwards, the outer schema get
      // association depth -1.
      val amount = associationJson.optLong(ClientKeys.amountKey, -1)
      val associationSchema = core.createRetrievalSchema
      associationSchema.addAllMetaPrimitiveNames(list)
      JsonHelper.MODULE$.addSortExpressions(core, associationSchema, targetEntity,
        associationJson.optJSONArray(ClientKeys.xPathKey))
      associationSchema.setAmount(amount)
      associationSchema.setAssociationDepth(-1)
      associationSchema.setMetaObjectName(targetEntity)
      schema.addMetaAssociationSchema(
          core.createMetaAssociationSchema(associationName, associationSchema))
    }
    schema.setAssociationDepth(-1)
  }

  private def configureAction(action: RetrieveXPathSchemaRawAction, entityName: String, extended: Boolean): Unit = {
    // A query timeout is applied only when one is configured.
    if (core.getConfiguration.getClientQueryTimeout != null)
      action.setQueryExecutionTimeout(core.getConfiguration.getClientQueryTimeout)
    // Security restriction is lifted only for extended retrievals where
    // core.isSubClassOf("System.User", entityName) holds.
    if (extended && core.isSubClassOf("System.User", entityName))
      action.setDoNotRestrictResultsBySecurity(true)
  }

  private def buildResultMap(table: IDataTable, schema: IRetrievalSchema, hasAggregateRow: Boolean,
      aggregates: List[(String, AggregateFunction)], includeCount: Boolean, 
      objectsOnly: Boolean, plainObjects: Boolean): mutable.LinkedHashMap[String, Any] = {
    val map = mutable.LinkedHashMap[String, Any]()

    if (table != null) {
      // With an aggregate row the last row is excluded from the objects: for a row count of 11,
      // rows 0 to 9 are objects and row 10 holds the aggregates.
      val rows = {
        (
          if (hasAggregateRow)
            table.getRows.subList(0, table.getRowCount - 1)
          else
            table.getRows
        ).asScala
      }

      // plainObjects yields instances directly. Otherwise a SchemaObjects holds either raw rows
      // or, for objectsOnly, instances, always with the schema.
      val objects = {
        if (plainObjects) {
          rows.map { row =>
            schemeManager.getInstance(context, row)
          }
        } else {
          new SchemaObjects(
            if (objectsOnly) {
              None
            } else {
              Option(rows.toList)
            },
            if (objectsOnly) {
              Option(rows.map { row =>
                schemeManager.getInstance(context, row)
              }.toList)
            } else {
              None
            },
            Option(schema))
          }
      }
      map.put(ClientKeys.objectsKey, objects)

      if (hasAggregateRow) {
        // the last row holds the aggregate values
        val row = table.getRows.get(table.getRowCount - 1)
        // The values keep the order of the aggregates list and are read by alias, then cast to
        // Number.
        val values = aggregates.map { case (alias, _) =>
          row.getValue(context, alias).asInstanceOf[Number]
        }
        map.put(ClientKeys.aggregatesKey, values)
      }

      if (includeCount)
        // A null table yields no objects entry, and a count of 0 only if one was requested.
        map.put(ClientKeys.countKey, table.getTotalRowCount())
    } else {
      if (includeCount)
        map.put(ClientKeys.countKey, 0)
    }

    map
  }

  /**
   * Clears the primitive names and sets depth 0 at every nested level, while leaving the
   * association schemas themselves in place.
   */
  private def resetSchema(schema: IRetrievalSchema): Unit = {
    schema.clearMetaPrimitiveNames()
    schema.setAssociationDepth(0)

    schema.getMetaAssociationSchemas.asScala.map { metaAssociationSchema =>
      metaAssociationSchema.getRetrievalSchema
    }.foreach { schema =>
      resetSchema(schema)
    }
  }

  /**
   * Adds every primitive name of each level's entity, following the association schemas down.
   */
  private def populateSchema(schema: IRetrievalSchema): Unit = {
    val metaObject = core.getMetaObject(schema.getMetaObjectName)

    val names = metaObject.getMetaPrimitives.asScala.map { primitive =>
      primitive.getName
    }.toList
    schema.addAllMetaPrimitiveNames(names.asJava)

    schema.getMetaAssociationSchemas.asScala.map { metaAssociationSchema =>
      metaAssociationSchema.getRetrievalSchema
    }.foreach { schema =>
      populateSchema(schema)
    }
  }
}
