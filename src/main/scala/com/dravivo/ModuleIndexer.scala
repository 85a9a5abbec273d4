/*
 * Builds an id-keyed map of the widgets and attributes that need retrievals. indexModules walks
 * each module's top-level widgets, and indexElement recurses into child widgets before classifying
 * the element itself. indexDataSource adds attributes of list data sources. Module references are
 * not mapped, but their targets are passed to the registry. One shared mutable map collects
 * everything, and a later entry with an existing id replaces the earlier one.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.util.paths._

import scala.collection.JavaConversions._

class ModuleIndexer(registry: ContextRegistry) {

  def indexModules(modules: Iterable[ModelUnit]): scala.collection.mutable.Map[UUID, QualifiedElement] = {
    val map = scala.collection.mutable.Map[UUID, QualifiedElement]()
    for (module <- modules) {
      indexModule(map, module, module.getModule().getName())
    }
    map
  }

  def indexModule(map: scala.collection.mutable.Map[UUID, QualifiedElement],
    module: ModelUnit, moduleName: String): Unit = {
    for (element <- module.getWidgets()) {
      indexElement(map, element, moduleName, module)
    }
  }

  def indexElement(map: scala.collection.mutable.Map[UUID, QualifiedElement],
    element: Widget, moduleName: String, module: ModelUnit): Unit = {
    val qualifiedName = module.getQualifiedName()
    element.childWidgets().foreach { element => indexElement(map, element, moduleName, module) }
    // Scala takes the first matching case, so an element of several of these types is handled by
    // the earliest one. Unmatched types are skipped.
    element match {
      case e: DataWidget =>
        map += e.getId -> new QualifiedElement(e, qualifiedName)
      case e: ButtonWidget =>
        map += e.getId -> new QualifiedElement(e, qualifiedName)
      case e: ContainerElement =>
        map += e.getId() -> new QualifiedElement(e, qualifiedName)
        indexDataSource(qualifiedName, e.getDataSource, map)
      case e: SelectWidget =>
        // Only dropdown select widgets are indexed; other select types add nothing.
        if (e.getSelectType == SelectType.DROPDOWN)
          map += e.getId() -> new QualifiedElement(e, qualifiedName)
      case e: ModuleReference =>
        registry.register(e.getReference.getTarget)
      case _                                                             =>
    }
  }

  /**
   * Receives the module's qualified name as moduleName. Only list data sources with a non-null
   * attribute set contribute.
   */
  private def indexDataSource(moduleName: String, dataSource: DataSource, map: scala.collection.mutable.Map[UUID, QualifiedElement]): Unit = {
    dataSource match {
      case e: ListDataSource =>
        val d = e.getAttributeSet
        if (d != null)
          d.getAttributes().foreach { attribute =>
            attribute match {
              case e: SimpleAttribute =>
                if (new AttributePath(e.getAttributePath).getMetaObjectPath().isReferencePath())
                  map += attribute.getId() -> new QualifiedElement(attribute, moduleName)
              case e: RangeAttribute =>
                // A range attribute is added if either of its paths is a reference path. When both
                // are, the second put writes the same id again.
                if (new AttributePath(e.getAttributePath).getMetaObjectPath.isReferencePath) {
                  map += attribute.getId -> new QualifiedElement(attribute, moduleName)
                }
                if (new AttributePath(e.getOtherAttributePath).getMetaObjectPath.isReferencePath) {
                  map += attribute.getId -> new QualifiedElement(attribute, moduleName)
                }
              case _ =>
            }
          }
      case _                 =>
    }
  }
}
