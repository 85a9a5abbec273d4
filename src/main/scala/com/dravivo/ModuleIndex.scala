/*
 * Builds an id-keyed lookup of selected widgets across module documents by walking each document's
 * toplevel widgets depth-first. It records popups, list views, grid items, dropdown reference
 * selectors and search conditions whose paths go through a reference. Widget type bindings are not
 * indexed; they are reported to the runtime host instead. The map belongs to the instance and
 * every call adds to it, so repeated indexing accumulates entries, and a later element with the
 * same id replaces the earlier one.
 */
package com.dravivo

import scala.collection.mutable
import com.dravivo.util.paths.AttributePath

import java.util.UUID
import scala.collection.JavaConverters._

class ModuleIndex(private val storage: RuntimeHost) {
  private val elementsById = mutable.Map.empty[UUID, IndexedElement]

  def getElementsById: mutable.Map[UUID, IndexedElement] = elementsById

  /**
   * Returns the index's own map rather than a new one, after every module's elements have been
   * added.
   */
  def indexModules(modules: Iterable[ToplevelWidgetDocument]): mutable.Map[UUID, IndexedElement] = {
    for (m <- modules) {
      indexModule(m, m.getModule.getName)
    }
    getElementsById
  }

  def indexModule(m: ToplevelWidgetDocument, moduleName: String): Unit = {
    for (toplevel <- m.getReadOnlyToplevelWidgets.asScala) {
      indexNode(toplevel, moduleName, m)
    }
  }
  /**
   * Children are visited before the widget itself. Only the first matching case runs, so each
   * widget is handled as one kind. Entries record the document's qualified name.
   */
  protected def indexNode(widget: Widget, modulePrefix: String, m: ToplevelWidgetDocument): Unit = {
    val moduleName = m.getQualifiedName
    for (child <- widget.getChildren) {
      indexNode(child, modulePrefix, m)
    }
    widget match {
      case o: PopupDialog => {
        elementsById += o.getId -> new IndexedElement(o, moduleName)
      }
      case o: ListView => {
        elementsById += o.getId -> new IndexedElement(o, moduleName)
      }
      case dg: GridItemBase => {
        elementsById += dg.getId -> new IndexedElement(dg, moduleName)
        indexUnits(moduleName, dg.dataSource)
      }
      case selector: ReferenceSelector => {
        // Reference selectors in other render modes stay out of the index.
        if (selector.readRenderMode == InputStyle.DROPDOWN) {
          elementsById += selector.getId -> new IndexedElement(selector, moduleName)
        }
      }
      case _: WidgetTypeBinding => {
        val typeBinding = widget.asInstanceOf[WidgetTypeBinding]
        storage.addWidgetType(typeBinding.readType.getWidgetId)
      }
      case _ =>
    }
  }
  // Indexes search bar constraints whose paths go through a reference
  private def indexUnits(moduleName: String, dataSource: DataSource): Unit = {
    dataSource match {
      case ss:SortableSearchBase => {
        val searchBar = ss.readSearchBar
        if(searchBar!=null) {
          for(button <- searchBar.readNewButtons.asScala) {
            button match {
              case o:AttributeCondition => {
                val pathValue = new AttributePath(o.getPathValue)
                if (pathValue.getMetaObjectPath.isReferencePath) {
                  elementsById += button.getId->new IndexedElement(button, moduleName)
                }
              }
              // A range filter is indexed if either bound goes through a reference; when both do,
              // the second put writes the same key again.
              case o:RangeFilter => {
                val lowerboundPath = new AttributePath(o.readLowerBound)
                if (lowerboundPath.getMetaObjectPath.isReferencePath) {
                  elementsById += button.getId->new IndexedElement(button, moduleName)
                }
                val upperboundPath = new AttributePath(o.readUpperBound)
                if (upperboundPath.getMetaObjectPath.isReferencePath) {
                  elementsById += button.getId->new IndexedElement(button, moduleName)
                }
              }
              case _ =>
            }
          }
        }
      }
      case _ => //NOP
    }
  }
}
