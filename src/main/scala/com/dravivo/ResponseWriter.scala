/*
 * Serializes server-side values into a JSON response for a web client through one JsonWriter that
 * the constructor creates and immediately opens a root object on, so every write method appends to
 * that shared, ordered stream. writeValue dispatches on runtime type. It hands domain objects to
 * writeObject, data tables and rows to writeDataRow and metadata to writeMetaObject, and it sends
 * collections back through itself element by element. Objects and rows share one attribute layout:
 * a key per member holding a "value" and, for unwritable members, a "readonly" flag. Retrieval
 * schemas and matchesSchema decide whether a reference is embedded as a nested object or written
 * as an id string, which stops back-links from recursing.
 */
package com.dravivo

import java.io.Writer
import java.math.{BigDecimal, MathContext}
import java.util.Date

import com.dravivo.core.component.ICore
import com.dravivo.core.objectmanagement.DataValidationInfo
import com.dravivo.core.objectmanagement.member._
import com.dravivo.logging.ILogNode
import com.dravivo.systemwideinterfaces.connectionbus.data.{IDataRow, IDataTable}
import com.dravivo.systemwideinterfaces.connectionbus.requests._
import com.dravivo.systemwideinterfaces.core._
import com.dravivo.systemwideinterfaces.core.meta.IMetaAssociation.{AssociationOwner, AssociationType}
import com.dravivo.systemwideinterfaces.core.meta.{IMetaAssociation, IMetaObject, IMetaPrimitive}
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive.PrimitiveType
import com.dravivo.webui.WebUIException

import scala.collection.JavaConverters._
import scala.collection.mutable.{Map => MutableMap}

/**
 * Construction already writes the opening brace of the root object, so callers write keys and
 * values into it in call order and each instance serves one response.
 */
class ResponseWriter(val core: ICore, out: Writer, jsonWriterFlag: Boolean) {

    private[this] var label: String = _

    /**
     * Ten significant digits, used only when rounding Float and Currency row values in
     * writeRowPrimitive.
     */
    private val mathContext = new MathContext(10)
    private def emptyString = ""
    private def getMathContext = mathContext
    /**
     * getWriter, getOutput and getJsonWriter all return the same shared writer.
     */
    def getWriter: JsonWriter = writer
    def getOutput: JsonWriter = getWriter
    def getOutputString: String = writer.toJsonString
    def getJsonWriter: JsonWriter = getWriter
    def writeParam(context: IContext, key: String, value: Any): Unit = writeProperty(context, key, value)
    /**
     * Rejects longs beyond plus or minus 2^53, past which JavaScript numbers cannot hold every
     * integer exactly; null passes, and exactly 2^53 itself is still accepted because the
     * comparisons are strict.
     */
    private def writeJavascriptRange(l: java.lang.Long) {
        if (l != null && (l > 9007199254740992L || l < -9007199254740992L)) {
            // The currently open object is closed on the writer before the exception is thrown.
            writer.writeEndObject()
            throw new WebUIException("Value " + l + " out of range for javascript")
        }
    }

    /**
     * Declared after the methods above but still set before the two statements below run, because
     * Scala runs class-body statements in order; nothing earlier in the body touches writer during
     * construction.
     */
    private val writer = new JsonWriter(out, jsonWriterFlag)
    writer.setEscapeTable(new JsonEscapes())
    // Opens the root object, so any top-level writeKey call lands inside it.
    writer.writeStartObject()

    /**
     * Writes three properties into whatever object is open, normally the root: a fixed "exception"
     * type, the description, and the numeric result 560.
     */
    def writeErrorResponse(description: String) {
        writer.writeKey("type")
        writer.writeString("exception")

        writer.writeKey("description")
        writer.writeString(description)

        writer.writeKey("result")
        writer.writeInt(560)
    }

    /**
     * Passes this whole writer wrapper to FeedbackWriter; any exception is logged, not rethrown,
     * so the response carries on from whatever the feedback writer had emitted before failing.
     */
    def writeFeedback(context: IContext, logNode: ILogNode, feedbackSet: Set[IFeedback]) {
        try {
            FeedbackWriter.MODULE$.writeFeedbacks(context, this, feedbackSet)
        } catch {
            case e: Exception =>
                logNode.error("An exception occurred while serializing feedback", e)
        }
    }

    /**
     * Unlike writeFeedback, this passes the raw JsonWriter; failures are likewise only logged.
     */
    def writeDataValidation(logNode: ILogNode, dataValidationSet: Iterable[DataValidationInfo]) {
        try {
            FeedbackWriter.MODULE$.writeValidationInfos(writer, dataValidationSet)
        } catch {
            case e: Exception =>
                logNode.error("An exception occurred while serializing data validation", e)
        }
    }

    /**
     * Emits a key and then its value, so an object must already be open on the writer.
     */
    def writeProperty(context: IContext, key: String, value: Any) {
        writer.writeKey(key)
        writeValue(context, value)
    }

    /**
     * Case order matters: null becomes an empty string, numbers and booleans stay typed, dates
     * become epoch milliseconds, identifiers become decimal strings of their long value, and
     * anything unmatched falls through to its String.valueOf text.
     */
    def writeValue(context: IContext, object1: Any): Unit = object1 match {
        case null =>
            writer.writeString(emptyString)
        case value: String =>
            writer.writeString(value)
        case value: Integer =>
            writer.writeInt(value)
        case value: java.lang.Long =>
            writeJavascriptRange(value)
            writer.writeLong(value)
        case value: java.lang.Double =>
            writer.writeDouble(value)
        case value: java.lang.Float =>
            writer.writeFloat(value)
        case value: java.math.BigDecimal =>
            // The range check uses longValue, so the fractional part is dropped before comparing;
            // 12.9 is checked as 12.
            writeJavascriptRange(value.longValue())
            writer.writeBigDecimal(value)
        case value: java.lang.Boolean =>
            writer.writeBoolean(value)
        case value: Date =>
            writer.writeLong(value.getTime)
        case value: IDravivoIdentifier =>
            writer.writeString(String.valueOf(value.toLong))
        // Both Map cases must stay ahead of the Iterable case, because a Scala Map is itself an
        // Iterable and would otherwise come out as an array of pairs.
        case value: Map[_, _] =>
            writeMap(context, value.asInstanceOf[Map[String, Any]])
        case value: java.util.Map[_, _] =>
            // asScala yields a mutable map, which is why the MutableMap overload of writeMap
            // exists.
            writeMap(context, value.asInstanceOf[java.util.Map[String, Any]].asScala)
        case value: IDravivoObject =>
            writeObject(context, value, None)
        case value: IDataTable =>
            writeDataTable(context, value)
        case value: SchemaObjects =>
            writeSchemaObjects(context, value)
        case value: IMetaObject =>
            writeMetaObject(context, value)
        case value: Iterable[_] =>
            writeIterable(context, value)
        case value: java.lang.Iterable[_] =>
            writeIterable(context, value.asScala)
        // Catch-all for any other non-null value, written as text.
        case value: Any =>
            writer.writeString(String.valueOf(object1))
    }

    /**
     * Each entry becomes a property through writeProperty, so nested values go back through
     * writeValue's dispatch.
     */
    private def writeMap(context: IContext, map: Map[String, Any]) {
        writer.writeStartObject()
        map.foreach(entry => writeProperty(context, entry._1, entry._2))
        writer.writeEndObject()
    }

    private def writeMap(context: IContext, map: MutableMap[String, Any]) {
        writer.writeStartObject()
        map.foreach(entry => writeProperty(context, entry._1, entry._2))
        writer.writeEndObject()
    }

    private def writeIterable(context: IContext, iterable: Iterable[Any]) {
        writer.writeStartArray()
        iterable.foreach(value => writeValue(context, value))
        writer.writeEndArray()
    }

    /**
     * Rows win when both are present; with neither filled in, nothing is written and the exception
     * propagates.
     */
    private def writeSchemaObjects(context: IContext, value: SchemaObjects) {

        value.getRows match {
            case Some(rows) =>
                writeDataRows(context, rows)
            case None =>
                value.getObjects match {
                    case Some(objects) =>
                        writeObjectList(context, objects, value.getSchema)
                    case _ =>
                        throw new WebUIException("Either rows or objects should be filled in SchemaObjects to generate client response")
                }

        }
    }

    private def writeObjectList(context: IContext, list: List[IDravivoObject], retrievalSchema: Option[IRetrievalSchema]) {
        writer.writeStartArray()
        list.foreach(value => writeObject(context, value, retrievalSchema))
        writer.writeEndArray()
    }

    /**
     * Writes {"objectType", id key, "attributes": {...}}; the id goes out as a decimal string, not
     * a number.
     */
    def writeObject(context: IContext, value: IDravivoObject, retrievalSchema: Option[IRetrievalSchema]) {
        writer.writeStartObject()
        writer.writeKey("objectType")
        writer.writeString(value.getType)

        writer.writeKey(ClientKeys.objectIdKey)
        writer.writeString(String.valueOf(value.getId.toLong))

        writer.writeKey("attributes")
        writer.writeStartObject()
        val members = value.getMembers(context)
        for (entry <- members.entrySet.asScala) {
            val memberName = entry.getKey
            val member = entry.getValue
            // With no schema every member is written with no schema. With a schema, members listed
            // among its primitive names are written with the same schema, and every other member
            // is treated as an association.
            if (!retrievalSchema.nonEmpty || retrievalSchema.get.getMetaPrimitiveNames.contains(memberName)) {
                writeMember(context, value, retrievalSchema, member)
            } else {
                // It's an association, check whether the retrieval schema contains something useful
                val associationSchema = findAssociationSchema(memberName, retrievalSchema)
                // An association is written when it has its own sub-schema, or, when the depth is
                // zero or more, even without one, which passes None so its references come out as
                // plain ids. Otherwise the member is left out entirely.
                if (associationSchema.isDefined || retrievalSchema.get.getAssociationDepth >= 0) {
                    writeMember(context, value, associationSchema, member)
                }
            }
        }
        writer.writeEndObject()
        writer.writeEndObject()
    }

    def findAssociationSchema(memberName: String, retrievalSchema: Option[IRetrievalSchema]): Option[IRetrievalSchema] = {
        // No schema, or a schema without association schemas, means no sub-schema for any member.
        if (!retrievalSchema.nonEmpty || retrievalSchema.get.getMetaAssociationSchemas.size == 0) {
            return None
        }

        // Takes the first association schema whose name equals the member name; a null retrieval
        // schema on that entry is turned into None by Option.
        val result = retrievalSchema.get.getMetaAssociationSchemas.asScala
            .find(_.getMetaAssociationName.equals(memberName))
            .flatMap(schema => Option(schema.getRetrievalSchema))
        result
    }

    /**
     * Member layout: name -> {"value": ..., "readonly": true}; the readonly key is left out for
     * writable members rather than written as false.
     */
    def writeMember(context: IContext, obj: IDravivoObject, retrievalSchema: Option[IRetrievalSchema], member: IDravivoObjectMember[_]) {
        writer.writeKey(member.getName)
        writer.writeStartObject()
        writer.writeKey("value")
        writeMemberValue(context, obj, retrievalSchema, member)

        if (!member.hasWriteAccess(context)) {
            writer.writeKey("readonly")
            writer.writeBoolean(true)
        }
        writer.writeEndObject()
    }

    private def writeMemberValue(context: IContext, obj: IDravivoObject, retrievalSchema: Option[IRetrievalSchema], member: IDravivoObjectMember[_]) {
        // An unset member is written as an empty string before any type-specific handling, so the
        // branches below never see that state.
        if (member.getMemberValueState(context) == IDravivoObjectMember.MemberValueState.NOT_SET) {
            writer.writeString(emptyString)
            return
        }

        // Checked in order; references and reference sets may embed nested objects, while every
        // other type is written as a single scalar.
        if (member.isInstanceOf[DravivoObjectReference]) {
            writeReference(context, obj, retrievalSchema, member.asInstanceOf[DravivoObjectReference])
        } else if (member.isInstanceOf[DravivoObjectReferenceSet]) {
            writeReferenceSet(context, obj, retrievalSchema, member.asInstanceOf[DravivoObjectReferenceSet])
        } else if (member.isInstanceOf[DravivoDateTime]) {
            val date = member.asInstanceOf[DravivoDateTime].getValue(context)
            if (date == null) {
                writer.writeString(emptyString)
            } else {
                writer.writeLong(date.getTime)
            }
        } else if (member.isInstanceOf[DravivoBoolean]) {
            val boolean = member.asInstanceOf[DravivoBoolean].getValue(context)
            if (boolean == null) {
                writer.writeString(emptyString)
            } else {
                writer.writeBoolean(boolean.booleanValue)
            }
        } else if (member.isInstanceOf[DravivoLong]) {
            // Longs are range-checked on their raw value but emitted as the member's string form,
            // not as a JSON number.
            val long = member.asInstanceOf[DravivoLong].getValue(context)
            writeJavascriptRange(long)
            writer.writeString(member.parseValueToString(context))
        } else {
            writer.writeString(member.parseValueToString(context))
        }
    }

    /**
     * Writes either an embedded object or the referenced id as a string; a null reference becomes
     * an empty string.
     */
    private def writeReference(context: IContext, obj: IDravivoObject, retrievalSchema: Option[IRetrievalSchema], reference: DravivoObjectReference) {
        val guid = reference.getValue(context)
        if (guid == null) {
            writer.writeString(emptyString)
            return
        }

        val referencedObject = guid.getObject
        // Embeds only when the target is loaded, a schema is given, and the target does not link
        // back to obj under that schema. For example, a reference whose target has obj's own id
        // makes matchesSchema true, so the id is written instead of recursing into obj.
        if (referencedObject != null && retrievalSchema.isDefined && !matchesSchema(context, obj.getId, referencedObject, retrievalSchema.get)) {
            writeObject(context, referencedObject, retrievalSchema)
        } else {
            writer.writeString(java.lang.String.valueOf(guid.toLong))
        }
    }

    /**
     * A null or empty set is written as an empty string, never as an empty array or object.
     */
    private def writeReferenceSet(context: IContext, obj: IDravivoObject, retrievalSchema: Option[IRetrievalSchema], referenceSet: DravivoObjectReferenceSet) {
        val guids = referenceSet.getValue(context)
        if (guids == null || guids.size <= 0) {
            writer.writeString(emptyString)
            return
        }

        // The first referenced object decides between an array of ids and an object of embedded objects keyed by id
        val refGuids = guids.asScala
        val referencedObject = refGuids.head.getObject
        // Only the head decides the container: if the first target is unloaded, no schema is
        // given, or it links back to obj, the output is an array; otherwise it is an object keyed
        // by id.
        val isArray = referencedObject == null || retrievalSchema.isEmpty || matchesSchema(context, obj.getId, referencedObject, retrievalSchema.get)
        if (isArray) {
            writer.writeStartArray()
        } else {
            writer.writeStartObject()
        }

        // Each element still applies the embed test on its own, so in array mode a later element
        // can appear as a nested object, and in object mode a linked-back element is written as
        // its id under its own id key.
        refGuids.foreach(refGuid => {
            val referencedObject = refGuid.getObject
            if (referencedObject != null && retrievalSchema.isDefined && !matchesSchema(context, obj.getId, referencedObject, retrievalSchema.get)) {
                if (!isArray) writer.writeKey(java.lang.String.valueOf(referencedObject.getId.toLong))
                writeObject(context, referencedObject, retrievalSchema)
            } else {
                if (!isArray) writer.writeKey(java.lang.String.valueOf(refGuid.toLong))
                writer.writeString(java.lang.String.valueOf(refGuid.toLong))
            }
        })

        if (isArray) {
            writer.writeEndArray()
        } else {
            writer.writeEndObject()
        }
    }

    /**
     * True when obj is the object identified by id, or when obj points back to id through an
     * association named in the schema's association schemas; callers use it to stop embedding at
     * back-links.
     */
    def matchesSchema(context: IContext, id: IDravivoIdentifier, obj: IDravivoObject, rs: IRetrievalSchema): Boolean = {
        // The same object is always treated as matching, so a reference to itself is never
        // embedded.
        if (id.equals(obj.getId)) return true

        val associationSchemas = rs.getMetaAssociationSchemas.asScala
        val stringSet = associationSchemas.map(_.getMetaAssociationName).toSet

        // Matches a single reference whose value is the id and whose name the schema would follow.
        def f1(ref: DravivoObjectReference): Boolean = {
            if (id.equals(ref.getValue(context))) {
                return stringSet.contains(ref.getName)
            } else {
                return false
            }
        }

        // Matches a reference set the schema would follow that holds the id; a null list counts as
        // no match.
        def f2(refSet: DravivoObjectReferenceSet): Boolean = {
            if (stringSet.contains(refSet.getName)) {
                val value: java.util.List[IDravivoIdentifier] = refSet.getValue(context)
                if (value != null) {
                    return value.asScala.exists(_.equals(id))
                } else {
                    return false
                }
            } else {
                return false
            }
        }

        // Single references are checked before reference sets, and exists stops at the first hit.
        obj.getReferences(context).asScala.exists(f1) || obj.getReferenceSets(context).asScala.exists(f2)
    }

    private def writeDataTable(context: IContext, table: IDataTable) {
        writeDataRows(context, table.getRows.asScala.toList)
    }

    private def writeDataRows(context: IContext, rows: List[IDataRow]) {
        writer.writeStartArray()
        rows.foreach(row => writeDataRow(context, row))
        writer.writeEndArray()
    }

    def writeDataRow(context: IContext, row: IDataRow) {
        // The meta object is looked up by the row's specific table name, which drives which
        // primitives and associations are written.
        val metaObject = core.getMetaObject(row.getSpecificTableName)

        writer.writeStartObject()
        writer.writeKey("objectType")
        writer.writeString(row.getSpecificTableName)

        // The id key is written only when the row has a non-null primary key.
        val objectId = row.getPrimaryKeyValue.asInstanceOf[IDravivoIdentifier]
        if (objectId != null) {
            writer.writeKey(ClientKeys.objectIdKey)
            writer.writeString(String.valueOf(objectId.toLong))
        }

        writer.writeKey("attributes")
        writer.writeStartObject()
        // A primitive appears only when metadata access is granted, the row has that column, and
        // the column is readable; otherwise its key is left out.
        for (primitive <- metaObject.getMetaPrimitives.asScala) {
            val name = primitive.getName
            if (primitive.hasMetaDataAccess(context) && row.hasColumn(name)) {
                val columnIndex = row.getColumnIndex(name)
                if (row.hasReadAccess(columnIndex)) {
                    writer.writeKey(name)
                    writer.writeStartObject()
                    writer.writeKey("value")
                    val value: Any = row.getValue(context, name)
                    writeRowPrimitive(primitive, value)
                    if (!row.hasWriteAccess(columnIndex)) {
                        writer.writeKey("readonly")
                        writer.writeBoolean(true)
                    }
                    writer.writeEndObject()
                }
            }
        }

        // For child associations only references owned by both sides count as reverse, and those
        // are written as a single parent-style value.
        def isReverseReference(association: IMetaAssociation): Boolean = {
            association.getOwner == AssociationOwner.BOTH && association.getType == AssociationType.REFERENCE
        }
        
        // Parent associations are written first; the returned names include every parent
        // association, written or not, so a child association of the same name is never written.
        val parentWrittenNames = writeParentAssociations(metaObject.getMetaAssociationsParent.asScala, context, row)

        // Non-reverse child associations go through writeChildValue and may expand into an object
        // of embedded rows.
        metaObject.getMetaAssociationsChild.asScala.foreach { association =>
            val name = association.getName
            if (association.hasMetaDataAccess(context) && row.hasColumn(name) && !parentWrittenNames.contains(name)) {
                writeColumn(context, row, name, isReverseReference(association))
            }
        }

        writer.writeEndObject()
        writer.writeEndObject()
    }

    /**
     * Null becomes an empty string, and an untyped primitive falls back to its text.
     */
    def writeRowPrimitive(primitive: IMetaPrimitive, value: Any) {
        value match {
            case null =>
                writer.writeString(emptyString)
            case _ if primitive.getType == null =>
                writer.writeString(String.valueOf(value))
            case _ =>
                primitive.getType match {
                    case PrimitiveType.Enum =>
                        writer.writeString(value.asInstanceOf[String])
                    case PrimitiveType.DateTime =>
                        writer.writeLong(value.asInstanceOf[Date].getTime)
                    case PrimitiveType.Boolean =>
                        writer.writeBoolean(value.asInstanceOf[Boolean])
                    case PrimitiveType.Float | PrimitiveType.Currency =>
                        // The double is rounded to ten significant digits and stripped of trailing
                        // zeros; 0.1 as a double is 0.1000000000000000055..., which rounds to
                        // 0.1000000000 and prints as "0.1".
                        writer.writeString(new BigDecimal(value.asInstanceOf[Double]).round(getMathContext).stripTrailingZeros().toPlainString)
                    case PrimitiveType.Long =>
                        // Like other longs here, checked against the JavaScript range and then
                        // sent as a string.
                        writeJavascriptRange(value.asInstanceOf[Long])
                        writer.writeString(String.valueOf(value))
                    case _ =>
                        writer.writeString(String.valueOf(value))
                }

        }
    }

    /**
     * Every parent association that is a plain REFERENCE is treated as reverse and written as a
     * single value.
     */
    private def writeParentAssociations(associations: Iterable[IMetaAssociation], context: IContext, row: IDataRow): Set[String] = {
        def isReverseReference(association: IMetaAssociation): Boolean = {
            association.getType == AssociationType.REFERENCE
        }
        
        associations.map {
            case association =>
                val name = association.getName
                if (association.hasMetaDataAccess(context) && row.hasColumn(name)) {
                    writeColumn(context, row, name, isReverseReference(association))
                }
                // The name is returned even when the column was skipped, which is what makes
                // writeDataRow suppress same-named child associations.
                name
            
        }.toSet
    }

    /**
     * An unreadable column is skipped entirely, key included.
     */
    def writeColumn(context: IContext, row: IDataRow, name: String, reverseReference: Boolean) {
        val columnIndex = row.getColumnIndex(name)
        if (!row.hasReadAccess(columnIndex)) {
            return
        }

        writer.writeKey(name)
        writer.writeStartObject()
        writer.writeKey("value")
        val value: Any = row.getValue(context, name)
        writeRowAssociation(context, reverseReference, value)

        if (!row.hasWriteAccess(columnIndex)) {
            writer.writeKey("readonly")
            writer.writeBoolean(true)
        }
        writer.writeEndObject()
    }

    /**
     * Reverse references are written as one value through writeParentValue; everything else goes
     * through writeChildValue as a collection.
     */
    private def writeRowAssociation(context: IContext, reverseReference: Boolean, value: Any) {
        if (reverseReference)
            writeParentValue(context, value)
        else
            writeChildValue(context, value)
    }

    private def writeParentValue(context: IContext, value: Any) {
        value match {
            // A table with exactly one row embeds that row; tables with zero or several rows fall
            // through to the empty string.
            case table: IDataTable if table.getRows.size == 1 =>
                writeDataRow(context, table.getRows.get(0))
            // Only the first identifier of a non-empty list is written; the rest are ignored.
            case list: java.util.List[_] if list.size > 0 =>
                writer.writeString(String.valueOf(list.get(0).asInstanceOf[IDravivoIdentifier].toLong))
            case id: IDravivoIdentifier =>
                writer.writeString(String.valueOf(id.toLong))
            case _ =>
                writer.writeString(emptyString)
        }
    }

    private def writeChildValue(context: IContext, value: Any) {
        value match {
            // A non-empty table becomes an object keyed by each row's primary key, so every row
            // here must carry a non-null identifier.
            case table: IDataTable if table.getRows.size > 0 =>
                writer.writeStartObject()
                for (row <- table.getRows.asScala) {
                    val objectId = row.getPrimaryKeyValue.asInstanceOf[IDravivoIdentifier]
                    writer.writeKey(java.lang.String.valueOf(objectId.toLong))
                    writeDataRow(context, row)
                }
                writer.writeEndObject()
            // A non-empty list becomes an array of id strings; each item must be an identifier or
            // the cast fails.
            case arr: java.util.List[_] if arr.size > 0 =>
                writer.writeStartArray()
                arr.asScala.foreach(item => {
                    val guid = item.asInstanceOf[IDravivoIdentifier]
                    writer.writeString(String.valueOf(guid.toLong))
                })
                writer.writeEndArray()
            // Empty tables, empty lists and any other value all become an empty string.
            case _ =>
                writer.writeString(emptyString)
        }
    }

    private def writeMetaObject(context: IContext, value: IMetaObject) {
        // Without metadata access nothing at all is written, not even an empty object.
        if (!value.hasMetaDataAccess(context)) {
            return
        }

        // Layout: {"objectType", "properties": {"superclasses", "subclasses"}, "attributes":
        // {...}}, with super and sub objects filtered by access.
        writer.writeStartObject()
        writer.writeKey("objectType")
        writer.writeString(value.getName)
        writer.writeKey("properties")
        writer.writeStartObject()
        writer.writeKey("superclasses")

        writer.writeStartArray()
        value.getSuperObjects.asScala
            .filter(_.hasMetaDataAccess(context))
            .foreach(obj => writer.writeString(obj.getName))
        writer.writeEndArray()

        writer.writeKey("subclasses")
        writer.writeStartArray()
        value.getSubObjects.asScala
            .filter(_.hasMetaDataAccess(context))
            .foreach(obj => writer.writeString(obj.getName))
        writer.writeEndArray()
        writer.writeEndObject()

        writer.writeKey("attributes")
        writer.writeStartObject()
        // Primitives and associations share one "attributes" object, so a name used by both would
        // produce a duplicate key.
        writeMetaPrimitives(context, value)
        writeMetaAssociations(context, value)
        writer.writeEndObject()
        writer.writeEndObject()
    }

    private def writeMetaPrimitives(context: IContext, value: IMetaObject) {
        value.getMetaPrimitives.asScala
            .filter(_.hasMetaDataAccess(context))
            .foreach(primitive => {
                val primitiveName: String = primitive.getName
                writer.writeKey(primitiveName)
                writer.writeStartObject()
                writer.writeKey("type")
                // DateTime primitives add "localize" as the string "true" or "false"; Enum
                // primitives add "options"; other types carry only their type.
                writer.writeString(primitive.getType.toString)
                primitive.getType match {
                    case PrimitiveType.DateTime =>
                        writer.writeKey("localize")
                        writer.writeString(String.valueOf(primitive.shouldLocalizeDate))
                    case PrimitiveType.Enum =>
                        writer.writeKey("options")
                        writer.writeStartArray()
                        // Each option is a one-key object mapping the enum identifier to its
                        // caption translated for the context.
                        primitive.getEnumValues.asScala.foreach(enum => {
                            writer.writeStartObject()
                            writer.writeKey(enum.getIdentifier)
                            writer.writeString(core.getInternationalizedString(context, enum.getI18NCaptionKey))
                            writer.writeEndObject()
                        })
                        writer.writeEndArray()
                    case _ =>
                }
                writer.writeEndObject()
            })
    }

    private def writeMetaAssociations(context: IContext, value: IMetaObject) {
        // Only parent associations the context may see are listed.
        value.getMetaAssociationsParent.asScala
            .filter(_.hasMetaDataAccess(context))
            .foreach(association => {
                writer.writeKey(association.getName)
                writer.writeStartObject()
                writer.writeKey("type")
                // REFERENCE maps to "ObjectReference" and REFERENCESET to "ObjectReferenceSet".
                association.getType match {
                    case AssociationType.REFERENCE =>
                        writer.writeString("ObjectReference")
                    case AssociationType.REFERENCESET =>
                        writer.writeString("ObjectReferenceSet")
                    case _ =>
                }
                writer.writeKey("klass")
                // "klass" names the child meta object of the association.
                writer.writeString(association.getChild.getName)
                writer.writeEndObject()
            })
    }
}
