/*
 * Collects the attribute paths that an indexed model element depends on. pathsOf picks the source
 * by element kind: grids give their column paths, and reference selectors and search conditions
 * give their own paths. Container-like elements start a recursive walk in pathsFor with an empty
 * prefix. pathsFor merges what the widget's own collectPaths reports, with pathsFor passed back as
 * the callback, with paths specific to its kind. joinPath puts any prefix in front of each path.
 */
package com.dravivo

import com.dravivo.core.component.ICore
import com.dravivo.modelstorage.ModelElement
import com.dravivo.util.paths.AttributePath
import com.dravivo.util.paths.MetaObjectPath

import scala.collection.mutable
import scala.collection.JavaConverters._

class PathCollector(private val storage: RuntimeHost, val core: ICore) {
  /**
   * Element kinds not matched here yield an empty list.
   */
  def pathsOf(element: ModelElement): List[AttributePath] = {
    element match {
      case grid: GridBase => grid.readColumns.asScala.map(_.readAttributePath).map(new AttributePath(_)).toList
      case cell: GridCell => pathsFor(cell.getContainedWidget, "").toList
      case listView: ListView => pathsFor(listView.getWidgetValue, "").toList
      case widget: PopupDialog => pathsFor(widget.readWidget, "").toList
      case ref: ReferenceSelector => Set(new AttributePath(ref.readAttributePath)).toList
      case cond: AttributeCondition => Set(new AttributePath(cond.getPathValue)).toList
      case filter: RangeFilter => Set(new AttributePath(filter.readLowerBound), new AttributePath(filter.readUpperBound)).toList
      case _ => Set.empty.toList
    }
  }

  protected def pathsFor(o: Widget, parentPathPrefix: String): Set[AttributePath] = {
    // A null widget yields no paths, so callers can pass possibly absent widgets without checking
    // them first.
    if (o == null) {
      return Set.empty
    }
    o.collectPaths(pathsFor _, parentPathPrefix) ++ (o match {
      case grid: GridLayout => {
        // Only rows whose condition settings exist and name a non-empty attribute add a path.
        grid.getRows.asScala.filter(row => row.getConditionSettings != null && (!row.getConditionSettings.readAttribute.isEmpty)).map((row) => joinPath(parentPathPrefix, row.getConditionSettings.readAttribute)).toSet
      }
      case tabs: TabContainer => tabs.getTabPagesList.asScala.filter(page => page.getConditionSettingsValue != null && (!page.getConditionSettingsValue.readAttribute.isEmpty)).map((page) => joinPath(parentPathPrefix, page.getConditionSettingsValue.readAttribute)).toSet
      case input: InputWidgetBase => {
        val paths = mutable.HashSet[AttributePath]()
        paths += joinPath(parentPathPrefix, input.getAttributePath)
        // A conditionally editable input also depends on the attribute that decides whether it is
        // editable.
        if (input.readEditable == EditableMode.CONDITIONAL) {
          paths += joinPath(parentPathPrefix, input.readConditionSettings.readAttribute)
        }
        paths.toSet
      }
      case combo: ReferenceSelector => {
        val paths = mutable.HashSet[AttributePath]()
        paths += joinPath(parentPathPrefix, combo.readAttributePath)
        if (combo.readEditable == EditableMode.CONDITIONAL) {
          paths += joinPath(parentPathPrefix, combo.readConditionSettings.readAttribute)
        }
        paths.toSet
      }
      case widget: DualConditionWidget => {
        val paths = mutable.HashSet[AttributePath]()
        // The first condition counts when isEnabled holds, and the second counts when isActive
        // holds.
        if (widget.firstCondition.isEnabled) {
          paths += joinPath(parentPathPrefix, widget.firstCondition.attributePath)
        }
        if (widget.secondCondition.isActive) {
          paths += joinPath(parentPathPrefix, widget.secondCondition.attributePath)
        }
        paths.toSet
      }
      case imageViewer: ImageViewerWidget => {
        // An image viewer depends on three attributes of the image object at its entity path; for
        // entity path Photo and an empty prefix, the first is Photo/System.Image.HasContents.
        val entityPath = imageViewer.readImageViewerSource.getEntityPath
        Set(
          imagePath(entityPath, "HasContents", parentPathPrefix),
          imagePath(entityPath, "FileID", parentPathPrefix),
          imagePath(entityPath, "changedDate", parentPathPrefix)
        )
      }
      case formCall: FormCallWidget =>
        // The called form's page is looked up in the host and must be a DefaultCondition, or the
        // cast throws ClassCastException; its widgets are walked with the caller's prefix.
        val found = storage.findPage(formCall.getFormCallValue.getForm)

        val page = found.asInstanceOf[DefaultCondition]
        (for (w <- page.widgets.asScala)
          yield pathsFor(w, parentPathPrefix)).flatten.toSet
      case customWidget: WidgetTypeBinding => {
        val paths = mutable.HashSet[AttributePath]()
        for (prop <- customWidget.readObject.getProperties.asScala) {
          val definition = prop.getPropertyTypeAlias
          val value = prop.getValueAlias
          // An attribute-typed property contributes its attribute path only when the path is set
          // and its type has no enumeration values.
          if (definition.getValueTypeAlias.getType == ReferenceType.ATTRIBUTE) {
            if (!value.getAttributePathAlias.isEmpty && value.getTypeAlias.getEnumerationValues.isEmpty) {
              paths += joinPath(parentPathPrefix, value.getAttributePathAlias)
            }
          }
          if (definition.getValueTypeAlias.getType == ReferenceType.ENTITY) {
            if (!value.getEntityPathAlias.isEmpty && value.getTypeAlias.getEnumerationValues.isEmpty) {
              val path = new MetaObjectPath(value.getEntityPathAlias)
              // An entity-typed property counts only when its path ends at a subclass of
              // System.Image, and then only its HasContents attribute is used.
              if (core.isSubClassOf("System.Image", path.getEndMetaObjectName)) {
                paths += imagePath(value.getEntityPathAlias, "HasContents", parentPathPrefix)
              }
            }
          }
        }
        paths.toSet
      }
      case _ => Set.empty
    })
  }

  // Path of an attribute of the System.Image object reached through the given entity path
  private def imagePath(sourceEntityPath: String, attr: String, parentPathPrefix: String): AttributePath = {
    joinPath(parentPathPrefix, sourceEntityPath + "/System.Image." + attr)
  }

  def joinPath(prefix: String, path: String): AttributePath = {
    // For prefix Order and path Customer/Name the result is Order/Customer/Name; an empty prefix
    // leaves the path unchanged.
    if (prefix.isEmpty) new AttributePath(path)
    else new AttributePath(prefix + "/" + path)
  }
}
