package com.dravivo.modelstorage

import java.lang.reflect.{Field, Modifier}
import java.util
import java.util.{Base64, Date, UUID}

import org.json.{JSONArray, JSONObject}

import scala.collection.JavaConverters._
import scala.collection.mutable

/**
 * Builds model elements from their JSON form. Each JSON object is one element: "$Type" names its
 * registered class, "$ID" (optional) its id, and the other keys are the names of its
 * [[ModelProperty]] fields. Lists are arrays, child elements are nested objects, and pointers name
 * their target by qualified name or id; they are resolved once the whole model is read.
 */
class ModelLoader(classes: util.Map[String, Class[_ <: ModelElement]]) {
  private case class Pointer(element: ModelElement, field: Field, references: Seq[String], list: Boolean, target: Class[_])

  private val pointers = mutable.ArrayBuffer[Pointer]()
  private val elements = mutable.ArrayBuffer[ModelElement]()
  private val byName = mutable.HashMap[String, mutable.ArrayBuffer[ModelElement]]()
  private val byId = mutable.HashMap[String, ModelElement]()
  private val storedIds = java.util.Collections.newSetFromMap(new util.IdentityHashMap[ModelElement, java.lang.Boolean]())

  /** Reads one element (and everything below it) with the given container. */
  def read(json: JSONObject, container: ModelElement): ModelElement = read(json, container, null)

  private def read(json: JSONObject, container: ModelElement, declared: Class[_]): ModelElement = {
    val cls: Class[_] =
      if (json.has("$Type")) {
        val typeName = json.getString("$Type")
        val registered = classes.get(typeName)
        if (registered == null) throw new ModelLoadException("Unknown model element type '" + typeName + "'.")
        registered
      } else if (declared != null && !Modifier.isAbstract(declared.getModifiers)) declared
      else throw new ModelLoadException("Model element without \"$Type\": " + abbreviate(json))
    val element = cls.getConstructor(classOf[ModelElement]).newInstance(container).asInstanceOf[ModelElement]
    elements += element
    if (json.has("$ID")) {
      val id = json.getString("$ID")
      byId(id) = element
      storedIds.add(element)
      element.setId(parseId(id))
    }
    for (field <- propertyFields(cls); property = field.getAnnotation(classOf[ModelProperty]) if json.has(property.name)) {
      val value = json.get(property.name)
      field.setAccessible(true)
      if (value != JSONObject.NULL) {
        if (property.isPointer) {
          val references = value match {
            case array: JSONArray => (0 until array.length).map(array.getString)
            case single => Seq(single.toString)
          }
          val list = classOf[util.List[_]].isAssignableFrom(field.getType)
          pointers += Pointer(element, field, references, list, if (list) property.elementType else field.getType)
        } else field.set(element, convert(value, field.getType, property.elementType, element, property.name))
      }
    }
    element
  }

  private def parseId(id: String): UUID =
    try UUID.fromString(id) catch { case _: IllegalArgumentException => UUID.nameUUIDFromBytes(id.getBytes("UTF-8")) }

  private def convert(value: AnyRef, target: Class[_], elementType: Class[_], owner: ModelElement, name: String): AnyRef = {
    def fail() = throw new ModelLoadException("Property '" + name + "' of " + owner.getClass.getSimpleName +
      " cannot hold " + abbreviate(value) + ".")
    if (classOf[util.List[_]].isAssignableFrom(target)) value match {
      case array: JSONArray =>
        val list = new util.ArrayList[AnyRef]()
        for (i <- 0 until array.length) list.add(convert(array.get(i), elementType, classOf[Object], owner, name))
        list
      case _ => fail()
    }
    else if (classOf[ModelElement].isAssignableFrom(target)) value match {
      case json: JSONObject => read(json, owner, target)
      case _ => fail()
    }
    else if (target == classOf[String]) value.toString
    else if (target == classOf[Boolean] || target == classOf[java.lang.Boolean]) java.lang.Boolean.valueOf(value.toString)
    else if (target == classOf[Int] || target == classOf[java.lang.Integer]) java.lang.Integer.valueOf(number(value, fail()).intValue)
    else if (target == classOf[Long] || target == classOf[java.lang.Long]) java.lang.Long.valueOf(number(value, fail()).longValue)
    else if (target == classOf[Double] || target == classOf[java.lang.Double]) java.lang.Double.valueOf(number(value, fail()).doubleValue)
    else if (target == classOf[Float] || target == classOf[java.lang.Float]) java.lang.Float.valueOf(number(value, fail()).floatValue)
    else if (target == classOf[UUID]) parseId(value.toString)
    else if (target == classOf[Date]) value match {
      case n: Number => new Date(n.longValue)
      case s => Date.from(java.time.Instant.parse(s.toString))
    }
    else if (target == classOf[Array[Byte]]) Base64.getDecoder.decode(value.toString)
    else if (target.isEnum) enumConstant(target, value.toString).getOrElse(fail())
    else if (target == classOf[Object]) value
    else fail()
  }

  private def number(value: AnyRef, fail: => Nothing): Number = value match {
    case n: Number => n
    case s: String => try new java.math.BigDecimal(s.trim) catch { case _: NumberFormatException => fail }
    case _ => fail
  }

  /** An enum constant by its name or by the label the model stores (getLabel / getValue). */
  private def enumConstant(target: Class[_], stored: String): Option[AnyRef] =
    target.getEnumConstants.find { constant =>
      val e = constant.asInstanceOf[Enum[_]]
      e.name.equalsIgnoreCase(stored) || Seq("getLabel", "getValue").exists { accessor =>
        try Option(target.getMethod(accessor).invoke(constant)).exists(_.toString.equalsIgnoreCase(stored))
        catch { case _: NoSuchMethodException => false }
      }
    }

  private def propertyFields(cls: Class[_]): Seq[Field] =
    Iterator.iterate[Class[_]](cls)(_.getSuperclass).takeWhile(_ != null)
      .flatMap(_.getDeclaredFields).filter(_.isAnnotationPresent(classOf[ModelProperty])).toSeq

  /** The name of an element: its "QualifiedName" property, else its "Name" within its module. */
  def qualifiedName(element: ModelElement): Option[String] =
    stringProperty(element, "QualifiedName").orElse(stringProperty(element, "Name").map { name =>
      Iterator.iterate(element.getContainer())(_.getContainer()).takeWhile(_ != null)
        .find(c => stringProperty(c, "Name").isDefined || c.getContainer() == null) match {
        case Some(parent: com.dravivo.model.projects.ModelModule) => stringProperty(parent, "Name").get + "." + name
        case Some(parent) => qualifiedName(parent).map(_ + "." + name).getOrElse(name)
        case None => name
      }
    })

  private def stringProperty(element: ModelElement, property: String): Option[String] =
    propertyFields(element.getClass).find(_.getAnnotation(classOf[ModelProperty]).name == property)
      .filter(_.getType == classOf[String]).flatMap { f => f.setAccessible(true); Option(f.get(element).asInstanceOf[String]) }

  /**
   * Resolves every pointer read so far and gives each named element without a stored id an id made
   * from its qualified name, so that it stays the same from one start to the next.
   */
  def resolve(): Unit = {
    for (element <- elements; name <- qualifiedName(element)) {
      byName.getOrElseUpdate(name, mutable.ArrayBuffer()) += element
      if (!storedIds.contains(element)) element.setId(UUID.nameUUIDFromBytes((element.getClass.getName + ":" + name).getBytes("UTF-8")))
    }
    for (pointer <- pointers) {
      val targets = pointer.references.map { reference =>
        byName.get(reference).flatMap(_.find(pointer.target.isInstance)).orElse(byId.get(reference)).getOrElse(throw new ModelLoadException(
          "Property '" + pointer.field.getAnnotation(classOf[ModelProperty]).name + "' of " +
            pointer.element.getClass.getSimpleName + " points at '" + reference + "', which the model does not hold."))
      }
      if (pointer.list) pointer.field.set(pointer.element, new util.ArrayList[AnyRef](targets.asJava))
      else pointer.field.set(pointer.element, targets.headOption.orNull)
    }
    pointers.clear()
  }

  /** Every element read, in reading order. */
  def getElements: Seq[ModelElement] = elements

  private def abbreviate(value: AnyRef): String = { val s = String.valueOf(value); if (s.length > 80) s.take(77) + "..." else s }
}

object ModelLoader {
  /** The resource that holds the System module. */
  val SystemModuleResource = "/model/System.json"

  /**
   * Reads a project: "Project.json" in the model folder holds the project (its project documents),
   * every other JSON file there holds one module, and the System module comes from the runtime's
   * resources. Pointers are resolved across all of them.
   */
  def loadProject(classes: util.Map[String, Class[_ <: ModelElement]], modelDir: java.io.File): (com.dravivo.model.projects.ModelProject, ModelLoader) = {
    val loader = new ModelLoader(classes)
    val projectFile = new java.io.File(modelDir, "Project.json")
    if (!projectFile.isFile) throw new ModelLoadException("No Project.json in " + modelDir.getAbsolutePath + ".")
    val project = loader.read(readJson(new java.io.FileInputStream(projectFile)), null) match {
      case p: com.dravivo.model.projects.ModelProject => p
      case other => throw new ModelLoadException("Project.json holds a " + other.getClass.getSimpleName + ", not a project.")
    }
    val systemModule = getClass.getResourceAsStream(SystemModuleResource)
    if (systemModule == null) throw new ModelLoadException("The System module " + SystemModuleResource + " is missing.")
    val moduleFiles = Option(modelDir.listFiles()).getOrElse(Array.empty[java.io.File])
      .filter(f => f.getName.endsWith(".json") && f.getName != "Project.json").sortBy(_.getName)
    val modules = readJson(systemModule) +: moduleFiles.toSeq.map(f => readJson(new java.io.FileInputStream(f)))
    for (json <- modules) loader.read(json, project) match {
      case m: com.dravivo.model.projects.ModelModule => project.getModules.add(m)
      case other => throw new ModelLoadException("A module file holds a " + other.getClass.getSimpleName + ", not a module.")
    }
    loader.resolve()
    (project, loader)
  }

  private def readJson(in: java.io.InputStream): JSONObject =
    try new JSONObject(new org.json.JSONTokener(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)))
    finally in.close()
}

/** A model file that cannot be read into model elements. */
class ModelLoadException(message: String) extends RuntimeException(message)
