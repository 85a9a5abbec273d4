/*
 * Serializes server-side values into a single JSON object response through a TeeJsonWriter. The
 * constructor opens the root object. Callers then add fields with writeKeyValue, writeError,
 * writeFeedback or writeDataValidation, and getOutput returns the text from the writer's finish.
 * writeValue dispatches on the runtime type to writers for maps, iterables, domain objects, data
 * tables, schema results and meta objects. Domain objects nest their referenced objects when a
 * retrieval schema allows it, while data rows emit permitted primitives and then association
 * columns. A long outside ±2^53 makes checkJsRange close one object level and throw a
 * WebUIException.
 */
package com.dravivo

import java.io.Writer
import java.lang.{Boolean ⇒ JvBoolean, Double ⇒ JvDouble, Float ⇒ JvFloat, Long ⇒ JvLong}
import java.math.{BigDecimal, MathContext}
import java.util.Date

import com.dravivo.core.component.ICore
import com.dravivo.core.objectmanagement.DataValidationInfo
import com.dravivo.core.objectmanagement.member._
import com.dravivo.logging.ILogNode
import com.dravivo.systemwideinterfaces.core._
import com.dravivo.systemwideinterfaces.connectionbus.data.{IDataRow, IDataTable}
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.systemwideinterfaces.core.IDravivoObjectMember.MemberValueState
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive.PrimitiveType
import com.dravivo.systemwideinterfaces.core.meta.IMetaAssociation.{AssociationOwner, AssociationType}
import com.dravivo.systemwideinterfaces.core.meta.{IMetaAssociation, IMetaObject, IMetaPrimitive}
import com.dravivo.webui.WebUIException

import scala.collection.JavaConverters._

class ClientResponseWriter(val core: ICore, sink: Writer, prettyPrint: Boolean) {
  private val emptyString = ""
  /**
   * Ten significant digits, used only when Float and Currency primitives are turned into strings
   * in writePrimitiveValue.
   */
  private val mathContext = new MathContext(10)

  private val writer = new TeeJsonWriter(sink, prettyPrint)
  // The escapes are installed before any output, so every string written afterwards goes through
  // them.
  writer.setEscapes(new JsonLineSeparatorEscapes)
  // The root object is opened here, so every later top-level write must be a field name followed
  // by its value.
  writer.writeStartObject()

  def getWriter: TeeJsonWriter = writer
  def getJsonWriter: TeeJsonWriter = getWriter
  def getOutput: String = getWriter.finish()

  /**
   * Writes three fields into whichever object is currently open, with a fixed result code, so
   * callers must not have a field name pending.
   */
  def writeError(message: String): Unit = {
    getWriter.writeFieldName("type")
    getWriter.writeString("exception")
    getWriter.writeFieldName("description")
    getWriter.writeString(message)
    getWriter.writeFieldName("result")
    getWriter.writeInt(560)
  }

  /**
   * Exceptions from serialization are logged to the node and not rethrown, so the response keeps
   * whatever was written before the failure. This writer itself is passed on, whereas
   * writeDataValidation passes only the JSON writer.
   */
  def writeFeedback(context: IContext, node: ILogNode, set: Set[IFeedback]): Unit =
    try {
      FeedbackSerializer.writeFeedback(context, this, set)
    } catch {
      case exception: Exception ⇒
        node.error("An exception occurred while serializing feedback", exception)
    }

  def writeDataValidation(node: ILogNode, infos: Iterable[DataValidationInfo]): Unit =
    try {
      FeedbackSerializer.writeDataValidation(getWriter, infos)
    } catch {
      case exception: Exception ⇒
        node.error("An exception occurred while serializing data validation", exception)
    }

  /**
   * Valid only while an object is open, because the key is written as a field name before the
   * value.
   */
  def writeKeyValue(context: IContext, key: String, value: Any): Unit = {
    getWriter.writeFieldName(key)
    writeValue(context, value)
  }

  /**
   * Case order matters: a Scala Map is also an Iterable, so the map case must come first or a map
   * would be written as an array of pairs. Values that match no case fall back to their
   * String.valueOf text, and null becomes an empty string rather than JSON null.
   */
  def writeValue(context: IContext, value: Any): Unit = {
    value match {
      case null ⇒ getWriter.writeString(emptyString)
      case s: String ⇒ getWriter.writeString(s)
      case i: Integer ⇒ getWriter.writeInt(i)
      // The range check runs before the number is written, so an unsafe long never reaches the
      // output.
      case l: JvLong ⇒ checkJsRange(l); getWriter.writeLong(l)
      case d: JvDouble ⇒ getWriter.writeDouble(d)
      case f: JvFloat ⇒ getWriter.writeFloat(f)
      // Only the integer part is range-checked: 9007199254740992.5 gives longValue
      // 9007199254740992, which passes, and the full decimal is then written.
      case d: BigDecimal ⇒ checkJsRange(d.longValue); getWriter.writeDecimal(d)
      case b: JvBoolean ⇒ getWriter.writeBoolean(b)
      // Dates are sent as epoch milliseconds.
      case d: Date ⇒ getWriter.writeLong(d.getTime)
      // Identifiers are written as decimal strings, so the client receives the full 64-bit value
      // without number rounding.
      case id: IDravivoIdentifier ⇒ getWriter.writeString(String.valueOf(id.toLong()))
      case map: Map[_, _] ⇒ writeMap(context, map.asInstanceOf[Map[String, Any]])
      case map: java.util.Map[_, _] ⇒ writeMap(context, map.asInstanceOf[java.util.Map[String, Any]].asScala)
      case obj: IDravivoObject ⇒ writeObject(context, obj, None)
      case table: IDataTable ⇒ writeDataTable(context, table)
      case schemaObjects: SchemaObjects ⇒ writeSchemaObjects(context, schemaObjects)
      case meta: IMetaObject ⇒ writeMetaObject(context, meta)
      case col: Iterable[_] ⇒ writeIterable(context, col.asInstanceOf[Iterable[Any]])
      case col: java.lang.Iterable[_] ⇒ writeIterable(context, col.asInstanceOf[java.lang.Iterable[Any]].asScala)
      case _ ⇒ getWriter.writeString(String.valueOf(value))
    }
  }

  /**
   * Keys are taken as strings through an unchecked cast; under erasure a non-String key fails only
   * when it reaches writeFieldName.
   */
  private def writeMap(context: IContext, map: collection.Map[String, Any]) {
    getWriter.writeStartObject()
    map.foreach {
      case (key, value) ⇒ writeKeyValue(context, key, value)
    }
    getWriter.writeEndObject()
  }

  private def writeIterable(context: IContext, col: Iterable[Any]): Unit = {
    getWriter.writeStartArray()
    col.foreach(value ⇒ writeValue(context, value))
    getWriter.writeEndArray()
  }

  /**
   * Rows take precedence over objects, and the rows path ignores any retrieval schema. A
   * SchemaObjects with neither filled is rejected.
   */
  private def writeSchemaObjects(context: IContext, schemaObjects: SchemaObjects): Unit = {
    if (schemaObjects.rows.isDefined)
      writeDataRows(context, schemaObjects.rows.get)
    else if (schemaObjects.objects.isDefined)
      writeObjectList(context, schemaObjects.objects.get, schemaObjects.retrievalSchema)
    else
      throw new WebUIException("Either rows or objects should be filled in SchemaObjects to generate client response")
  }

  private def writeObjectList(context: IContext, objects: List[IDravivoObject], schema: Option[IRetrievalSchema]): Unit = {
    getWriter.writeStartArray()
    objects.foreach(o ⇒ writeObject(context, o, schema))
    getWriter.writeEndArray()
  }

  /**
   * Produces {"objectType": type, id key: "id", "attributes": {member: {"value": ..., "readonly":
   * true?}}}. The schema decides which non-primitive members appear and how deeply their
   * references expand.
   */
  def writeObject(context: IContext, obj: IDravivoObject, schema: Option[IRetrievalSchema]): Unit = {
    getWriter.writeStartObject()
    getWriter.writeFieldName("objectType")
    getWriter.writeString(obj.getType)
    getWriter.writeFieldName(JsonConstants.ObjectIdKey)
    getWriter.writeString(String.valueOf(obj.getId.toLong()))
    // members
    getWriter.writeFieldName("attributes")
    getWriter.writeStartObject()
    val members = obj.getMembers(context)
    for ((key, value) ← members.asScala) {
      // With no schema every member is written with None. With a schema, a primitive member keeps
      // the current schema. Any other member gets the matching association sub-schema and is
      // written when one is found or when the association depth is not negative. Otherwise the
      // member is left out.
      if (!schema.isEmpty && !schema.get.getMetaPrimitiveNames.contains(key)) {
        val association = findAssociationSchema(key, schema)
        if (association.isDefined || schema.get.getAssociationDepth >= 0)
          writeMember(context, obj, association, value)
      }
      else
        writeMember(context, obj, schema, value)
    }
    getWriter.writeEndObject()
    getWriter.writeEndObject()
  }

  /**
   * Returns the sub-schema of the first association schema whose name equals the member name. A
   * matching entry with a null retrieval schema yields None.
   */
  def findAssociationSchema(name: String, schema: Option[IRetrievalSchema]): Option[IRetrievalSchema] =
    schema match {
      case Some(schema) if schema.getMetaAssociationSchemas().size() != 0 ⇒
        val list = schema.getMetaAssociationSchemas.asScala
        list.find(_.getMetaAssociationName().equals(name)) flatMap {
          association ⇒ Option(association.getRetrievalSchema)
        }
      case _ ⇒ None
    }

  def writeMember(context: IContext, obj: IDravivoObject, schema: Option[IRetrievalSchema], member: IDravivoObjectMember[_]): Unit = {
    getWriter.writeFieldName(member.getName)
    getWriter.writeStartObject()
    getWriter.writeFieldName("value")
    writeMemberValue(context, obj, schema, member)
    // The readonly flag is written only when write access is missing; writable members simply omit
    // it.
    if (!member.hasWriteAccess(context)) {
      getWriter.writeFieldName("readonly")
      getWriter.writeBoolean(true)
    }
    getWriter.writeEndObject()
  }

  private def writeMemberValue(context: IContext, obj: IDravivoObject, schema: Option[IRetrievalSchema], member: IDravivoObjectMember[_]): Unit = {
    // An unset member becomes an empty string whatever its type, before any type-specific
    // handling.
    if (member.getMemberValueState(context) == MemberValueState.NOT_SET) {
      getWriter.writeString(emptyString)
    }
    else {
      member match {
        case reference: DravivoObjectReference ⇒ writeReference(context, obj, schema, reference)
        case referenceSet: DravivoObjectReferenceSet ⇒ writeReferenceSet(context, obj, schema, referenceSet)
        case dateTime: DravivoDateTime ⇒
          val value = dateTime.getValue(context).asInstanceOf[Date]
          if (value == null)
            getWriter.writeString(emptyString)
          else
            getWriter.writeLong(value.getTime)
        case boolean: DravivoBoolean ⇒
          val value = boolean.getValue(context).asInstanceOf[JvBoolean]
          if (value == null)
            getWriter.writeString(emptyString)
          else
            getWriter.writeBoolean(value)
        // The long is range-checked on its raw value but sent as the member's own string form.
        case long: DravivoLong ⇒
          checkJsRange(long.getValue(context).asInstanceOf[JvLong])
          getWriter.writeString(member.parseValueToString(context))
        case _ ⇒
          getWriter.writeString(member.parseValueToString(context))
      }
    }
  }

  /**
   * A reference is sent as its id string when the target is not loaded, there is no schema, or the
   * target refers back to obj. The last case stops a back-pointing target from being nested again
   * and recursing. Otherwise the target is written as a full nested object under the same schema.
   */
  private def writeReference(context: IContext, obj: IDravivoObject, schema: Option[IRetrievalSchema], reference: DravivoObjectReference): Unit = {
    val value = reference.getValue(context).asInstanceOf[IDravivoIdentifier]
    if (value == null)
      getWriter.writeString(emptyString)
    else {
      val target: IDravivoObject = value.getObject
      if (target == null || schema.isEmpty || isRelatedTo(context, obj.getId, target, schema.get))
        getWriter.writeString(String.valueOf(value.toLong()))
      else
        writeObject(context, target, schema)
    }
  }

  /**
   * A null or empty set gives an empty string. Whether the whole set is a flat array of id strings
   * or an object keyed by id is decided from the first identifier only.
   */
  private def writeReferenceSet(context: IContext, obj: IDravivoObject, schema: Option[IRetrievalSchema], set: DravivoObjectReferenceSet): Unit = {
    val value = set.getValue(context).asInstanceOf[java.util.List[IDravivoIdentifier]]
    if (value == null || value.size() <= 0)
      getWriter.writeString(emptyString)
    else {
      val buffer = value.asScala
      val flat = {
        val identifier = buffer.head
        val target: IDravivoObject = identifier.getObject
        target == null || schema.isEmpty || isRelatedTo(context, obj.getId, target, schema.get)
      }

      // Example: ids 5 and 7 where the first target is null give ["5","7"]. If the first target is
      // loaded and unrelated, the result is {"5": {...}, "7": ...}.
      if (flat)
        getWriter.writeStartArray()
      else
        getWriter.writeStartObject()

      for (identifier ← buffer) {
        val target: IDravivoObject = identifier.getObject
        if (target == null || schema.isEmpty || isRelatedTo(context, obj.getId, target, schema.get)) {
          // In object mode an id that qualifies for flat output is still keyed, as "7": "7". In
          // array mode a later unrelated target is written as a nested object element of the
          // array.
          if (!flat)
            getWriter.writeFieldName(String.valueOf(identifier.toLong()))
          getWriter.writeString(String.valueOf(identifier.toLong()))
        }
        else {
          if (!flat)
            getWriter.writeFieldName(String.valueOf(target.getId.toLong()))
          writeObject(context, target, schema)
        }
      }

      if (flat)
        getWriter.writeEndArray()
      else
        getWriter.writeEndObject()
    }
  }

  /**
   * True when obj is the identified object itself, or when obj points to the identifier through a
   * reference or reference set named among the schema's association schemas. Only associations
   * covered by the schema count.
   */
  def isRelatedTo(context: IContext, identifier: IDravivoIdentifier, obj: IDravivoObject, schema: IRetrievalSchema): Boolean = {
    if (identifier == obj.getId)
      true
    else {
      val names = schema.getMetaAssociationSchemas.asScala.map(_.getMetaAssociationName()).toSet
      hasReference(context, identifier, obj, names) || hasReferenceSet(context, identifier, obj, names)
    }
  }

  private def writeDataTable(context: IContext, table: IDataTable): Unit =
    writeDataRows(context, table.getRows.asScala.toList)

  private def writeDataRows(context: IContext, rows: List[IDataRow]): Unit = {
    getWriter.writeStartArray()
    for (row ← rows)
      writeDataRow(context, row)
    getWriter.writeEndArray()
  }

  /**
   * The meta object is looked up by the row's specific table name. The id field is written only
   * when the primary key is present. Primitives are filtered by metadata access, column presence
   * and read access, in that order.
   */
  def writeDataRow(context: IContext, row: IDataRow): Unit = {
    val metaObject = core.getMetaObject(row.getSpecificTableName)
    getWriter.writeStartObject()
    getWriter.writeFieldName("objectType")
    getWriter.writeString(row.getSpecificTableName)

    val primaryKeyValue = row.getPrimaryKeyValue.asInstanceOf[IDravivoIdentifier]
    if (primaryKeyValue != null) {
      getWriter.writeFieldName(JsonConstants.ObjectIdKey)
      getWriter.writeString(String.valueOf(primaryKeyValue.toLong()))
    }

    getWriter.writeFieldName("attributes")
    getWriter.writeStartObject()

    for {
      primitive ← metaObject.getMetaPrimitives.asScala
      name = primitive.getName
      if primitive.hasMetaDataAccess(context) && row.hasColumn(name)
      columnIndex = row.getColumnIndex(name)
      if row.hasReadAccess(columnIndex)
    } {
      getWriter.writeFieldName(name)
      getWriter.writeStartObject()
      getWriter.writeFieldName("value")
      val value = row.getValue(context, name)
      writePrimitiveValue(primitive, value)
      if (!row.hasWriteAccess(columnIndex)) {
        getWriter.writeFieldName("readonly")
        getWriter.writeBoolean(true)
      }
      getWriter.writeEndObject()
    }

    // first the associations where this object is the parent
    val set = writeAssociationColumns(metaObject.getMetaAssociationsParent.asScala, context, row)

    // now the rest who aren't included yet but ARE part of this object.
    for {
      association ← metaObject.getMetaAssociationsChild.asScala
      isBoth =
        association.getOwner == AssociationOwner.BOTH
      // Only child associations owned by BOTH and of REFERENCE type are written as single values.
      // Every other child association is written as a multi-value.
      isReference =
        (isBoth && (association.getType == AssociationType.REFERENCE))
      name = association.getName
      if association.hasMetaDataAccess(context) && row.hasColumn(name) && !set.contains(name)
    } {
      writeColumn(context, row, name, isReference)
    }

    getWriter.writeEndObject()
    getWriter.writeEndObject()
  }

  /**
   * A null value gives an empty string, and a primitive without a type falls back to its text.
   * Enum values are cast to String and booleans are unboxed, so a value of another class fails
   * with ClassCastException.
   */
  def writePrimitiveValue(primitive: IMetaPrimitive, value: Any): Unit = {
    if (value == null)
      getWriter.writeString(emptyString)
    else if (primitive.getType == null)
      getWriter.writeString(String.valueOf(value))
    else
      primitive.getType match {
        case PrimitiveType.Enum ⇒ getWriter.writeString(value.asInstanceOf[String])
        case PrimitiveType.DateTime ⇒ getWriter.writeLong(value.asInstanceOf[Date].getTime)
        case PrimitiveType.Boolean ⇒ getWriter.writeBoolean(value.asInstanceOf[Boolean])
        // Example: the double 0.1 becomes 0.1000000000000000055511…, which is rounded to 10 digits
        // as 0.1000000000 and stripped to "0.1". The result is sent as a string, not a number.
        case PrimitiveType.Float ⇒ getWriter.writeString(new BigDecimal(value.asInstanceOf[Double]).round(mathContext).stripTrailingZeros().toPlainString)
        case PrimitiveType.Currency ⇒ getWriter.writeString(new BigDecimal(value.asInstanceOf[Double]).round(mathContext).stripTrailingZeros().toPlainString)
        // The value is unboxed to a Scala Long and re-boxed for the range check, then written as
        // its decimal text.
        case PrimitiveType.Long ⇒ checkJsRange(value.asInstanceOf[Long]); getWriter.writeString(String.valueOf(value))
        case _ ⇒ getWriter.writeString(String.valueOf(value))
      }
  }

  /**
   * Without read access nothing is written, not even the field name, so the column is simply
   * absent.
   */
  def writeColumn(context: IContext, row: IDataRow, name: String, isReference: Boolean) {
    val columnIndex = row.getColumnIndex(name)
    if (row.hasReadAccess(columnIndex)) {
      getWriter.writeFieldName(name)
      getWriter.writeStartObject()
      getWriter.writeFieldName("value")
      val value = row.getValue(context, name)
      writeColumnValue(context, isReference, value)
      if (!row.hasWriteAccess(columnIndex)) {
        getWriter.writeFieldName("readonly")
        getWriter.writeBoolean(true)
      }
      getWriter.writeEndObject()
    }
  }

  private def writeColumnValue(context: IContext, isReference: Boolean, value: Any): Unit = {
    if (isReference)
      writeSingleValue(context, value)
    else
      writeMultiValue(context, value)
  }

  /**
   * A table with exactly one row becomes that nested row, and a list gives only its first id. An
   * empty or multi-row table, an empty list or any other value gives an empty string.
   */
  private def writeSingleValue(context: IContext, value: Any) {
    value match {
      case table: IDataTable ⇒
        if (table.getRows.size() == 1) writeDataRow(context, table.getRows.get(0))
        else getWriter.writeString(emptyString)
      case list: java.util.List[_] ⇒
        if (list.size > 0) getWriter.writeString(String.valueOf(list.get(0).asInstanceOf[IDravivoIdentifier].toLong()))
        else getWriter.writeString(emptyString)
      case id: IDravivoIdentifier ⇒ getWriter.writeString(String.valueOf(id.toLong()))
      case _ ⇒ getWriter.writeString(emptyString)
    }
  }

  /**
   * A non-empty table becomes an object keyed by each row's primary-key id with the nested row as
   * value. A non-empty list becomes an array of id strings, and anything empty or unrecognized
   * gives an empty string.
   */
  private def writeMultiValue(context: IContext, value: Any) {
    value match {
      case table: IDataTable ⇒
        if (table.getRows.size > 0) {
          getWriter.writeStartObject()
          for (row ← table.getRows.asScala) {
            val primaryKeyValue = row.getPrimaryKeyValue.asInstanceOf[IDravivoIdentifier]
            getWriter.writeFieldName(String.valueOf(primaryKeyValue.toLong()))
            writeDataRow(context, row)
          }
          getWriter.writeEndObject()
        }
        else getWriter.writeString(emptyString)
      case list: java.util.List[_] ⇒
        if (list.size > 0) {
          getWriter.writeStartArray()
          for (o ← list.asScala) {
            getWriter.writeString(String.valueOf(o.asInstanceOf[IDravivoIdentifier].toLong()))
          }
          getWriter.writeEndArray()
        }
        else getWriter.writeString(emptyString)
      case _ ⇒ getWriter.writeString(emptyString)
    }
  }

  private def checkJsRange(value: JvLong): Unit = {
    // The bound is 2^53, and ±9007199254740992 itself passes. Null is accepted. Before throwing,
    // one open object is closed.
    if (value != null && ((value > 9007199254740992L) || (value < -9007199254740992L))) {
      getWriter.writeEndObject()
      throw new WebUIException("Value " + value + " out of range for javascript")
    }
  }

  private def writeMetaObject(context: IContext, obj: IMetaObject): Unit = {
    // Without metadata access nothing at all is written for this meta object.
    if (obj.hasMetaDataAccess(context)) {
      getWriter.writeStartObject()

      // who am i
      getWriter.writeFieldName("objectType")
      getWriter.writeString(obj.getName)

      // in the hierarchy
      getWriter.writeFieldName("properties")
      getWriter.writeStartObject()
      getWriter.writeFieldName("superclasses")
      getWriter.writeStartArray()
      // The loop variable shadows the parameter, so the name written is each super object's, and
      // only those with metadata access are listed.
      for (obj ← obj.getSuperObjects.asScala if obj.hasMetaDataAccess(context)) {
        getWriter.writeString(obj.getName)
      }
      getWriter.writeEndArray()
      getWriter.writeFieldName("subclasses")
      getWriter.writeStartArray()
      for (obj ← obj.getSubObjects.asScala if obj.hasMetaDataAccess(context)) {
        getWriter.writeString(obj.getName)
      }
      getWriter.writeEndArray()
      getWriter.writeEndObject()

      getWriter.writeFieldName("attributes")
      getWriter.writeStartObject()

      writeMetaAttributes(context, obj)
      writeMetaAssociations(context, obj)

      getWriter.writeEndObject()
      getWriter.writeEndObject()
    }
  }

  private def writeMetaAttributes(context: IContext, obj: IMetaObject): Unit = {
    for (primitive ← obj.getMetaPrimitives.asScala if primitive.hasMetaDataAccess(context)) {
      getWriter.writeFieldName(primitive.getName)
      getWriter.writeStartObject()
      getWriter.writeFieldName("type")
      getWriter.writeString(primitive.getType.toString)

      // DateTime attributes add "localize" as the string "true" or "false". Enum attributes add
      // "options" as an array of one-field objects mapping each identifier to its translated
      // caption.
      primitive.getType match {
        case PrimitiveType.DateTime ⇒
          getWriter.writeFieldName("localize")
          getWriter.writeString(String.valueOf(primitive.shouldLocalizeDate))
        case PrimitiveType.Enum ⇒
          getWriter.writeFieldName("options")
          getWriter.writeStartArray()
          for (value ← primitive.getEnumValues.asScala) {
            getWriter.writeStartObject()
            getWriter.writeFieldName(value.getIdentifier)
            getWriter.writeString(core.getInternationalizedString(context, value.getI18NCaptionKey))
            getWriter.writeEndObject()
          }
          getWriter.writeEndArray()
        case _ ⇒
      }

      getWriter.writeEndObject()
    }
  }

  private def writeMetaAssociations(context: IContext, obj: IMetaObject): Unit = {
    // Only parent-side associations are listed, and "klass" carries the child meta object's name.
    for (association ← obj.getMetaAssociationsParent.asScala if association.hasMetaDataAccess(context)) {
      getWriter.writeFieldName(association.getName)
      getWriter.writeStartObject()
      getWriter.writeFieldName("type")
      association.getType match {
        case AssociationType.REFERENCE ⇒ getWriter.writeString("ObjectReference")
        case AssociationType.REFERENCESET ⇒ getWriter.writeString("ObjectReferenceSet")
        case _ ⇒
      }
      getWriter.writeFieldName("klass")
      getWriter.writeString(association.getChild.getName)
      getWriter.writeEndObject()
    }
  }

  private def hasReference(context: IContext, identifier: IDravivoIdentifier, obj: IDravivoObject, names: Set[String]): Boolean = {
    for (reference ← obj.getReferences(context).asScala) {
      // == on the identifier delegates to equals. The loop returns at the first reference that
      // both holds the identifier and has a schema-listed name.
      if ((identifier == reference.getValue(context)) && names.contains(reference.getName()))
        return true
    }

    false
  }

  private def hasReferenceSet(context: IContext, identifier: IDravivoIdentifier, obj: IDravivoObject, names: Set[String]): Boolean = {
    for (set ← obj.getReferenceSets(context).asScala) {
      // Sets whose names are not in the schema are skipped without reading their values, and null
      // lists count as not containing the identifier.
      if (names.contains(set.getName)) {
        val value = set.getValue(context).asInstanceOf[java.util.List[IDravivoIdentifier]]
        if ((value != null) && value.asScala.exists(id ⇒ id == identifier))
          return true
      }
    }

    false
  }

  /**
   * Every parent association name is returned, including those skipped for missing access or a
   * missing column. That keeps writeDataRow from writing the same name again as a child
   * association.
   */
  private def writeAssociationColumns(associations: Iterable[IMetaAssociation], context: IContext, row: IDataRow): Set[String] =
    (for (association ← associations) yield {
      val isReference = association.getType == AssociationType.REFERENCE
      val name = association.getName
      if (association.hasMetaDataAccess(context) && row.hasColumn(name))
        writeColumn(context, row, name, isReference)
      name
    }).toSet
}
