/*
 * Walks a model element's widget tree and gathers the attribute paths it reads as AttributePath
 * values. collectAttributePaths picks direct paths or a starting widget for the top-level element,
 * and collectWidgetPaths recurses from there. resolvePathPrefix decides whether children are
 * visited and which prefix they get, and buildAttributePath joins a prefix to a path with a slash.
 * Templates are looked up through the ModelRegistry, and image-type checks go through the ICore.
 * Results are sets, so a path reached twice appears once.
 */
package com.dravivo

import com.dravivo.core.component.ICore
import com.dravivo.modelstorage.ModelElement
import com.dravivo.util.paths.{AttributePath, MetaObjectPath}

class AttributePathCollector(modelAccess: ModelRegistry, core: ICore) {

  import collection.JavaConverters._

  /**
   * Cases are tried in order, so an element matching several types takes the first. Widget-holding
   * elements start the recursion at their inner widget with an empty prefix. Parameter holders use
   * each parameter's path without a prefix. Passing through Set drops duplicates, so a pair whose
   * two attributes are equal yields one path. Any other element gives Nil.
   */
  def collectAttributePaths(element: ModelElement): List[AttributePath] =
    element match {
      case holder: ParameterHolder =>
        holder.getParameters().asScala.map(p => new AttributePath(p.getAttributePath())).toList
      case widget: ContainerWidget =>
        collectWidgetPaths(widget.getContentWidget(), "").toList
      case grid: GridWidget =>
        collectWidgetPaths(grid.getRowWidget(), "").toList
      case widget: DataWidget =>
        collectWidgetPaths(widget.getInnerWidget(), "").toList
      case conditional: ConditionalWidget =>
        Set(new AttributePath(conditional.getValueAttribute())).toList
      case valueWidget: ValueWidget =>
        Set(new AttributePath(valueWidget.getAttributeName())).toList
      case pair: PairWidget =>
        Set(new AttributePath(pair.getFirstAttribute()), new AttributePath(pair.getSecondAttribute())).toList
      case _ =>
        Nil
    }

  def collectWidgetPaths(widget: Widget, prefix: String): Set[AttributePath] = {
    if (widget == null) {
      Set.empty[AttributePath]
    } else {
      // childPrefix applies only to the children; this widget's own paths below still use the
      // incoming prefix.
      val (childPrefix, descend) = resolvePathPrefix(widget, prefix)

      val childPaths: Set[AttributePath] =
        if (descend) {
          val children = widget.getChildWidgets
          children.flatMap(child => collectWidgetPaths(child, childPrefix)).toSet
        } else {
          Set.empty[AttributePath]
        }

      // Each reference is joined to the incoming prefix. List and group entries whose reference is
      // null or whose path is empty are skipped rather than producing a bare prefix.
      val ownPaths = widget match {
        case list: ListContainer => {
          list.getItems().asScala.filter(
            item =>
              item.getAttributeRef() != null && !item.getAttributeRef().getAttributePath().isEmpty
          ).map(item => buildAttributePath(prefix, item.getAttributeRef().getAttributePath())).toSet
        }
        case group: GroupWidget => {
          group.getEntries().asScala.filter(entry => entry.getAttributeRef() != null && !entry.getAttributeRef().getAttributePath().isEmpty).map(entry => buildAttributePath(prefix, entry.getAttributeRef().getAttributePath())).toSet
        }
        case choice: ChoiceWidget => {
          val paths = new collection.mutable.HashSet[AttributePath]()

          paths += buildAttributePath(prefix, choice.getAttributePath())

          // The condition's source path is added only for CONDITIONAL conditions; other kinds give
          // just the choice's own path.
          if (choice.getConditionType() == ConditionType.CONDITIONAL) {
            paths += buildAttributePath(prefix, choice.getConditionRef().getAttributePath())
          }

          paths.toSet
        }
        case conditional: ConditionalWidget => {
          val paths = new collection.mutable.HashSet[AttributePath]()

          paths += buildAttributePath(prefix, conditional.getValueAttribute())

          if (conditional.getConditionKind() == ConditionType.CONDITIONAL) {
            paths += buildAttributePath(prefix, conditional.getConditionSource().getAttributePath())
          }

          paths.toSet
        }
        case optional: OptionalWidget => {
          val paths = new collection.mutable.HashSet[AttributePath]()

          // Primary and secondary references are checked independently, so this branch yields
          // zero, one or two paths.
          if (optional.getPrimaryRef().isEnabled()) {
            paths += buildAttributePath(prefix, optional.getPrimaryRef().getAttributePath())
          }

          if (optional.getSecondaryRef().isDefined()) {
            paths += buildAttributePath(prefix, optional.getSecondaryRef().getAttributePath())
          }

          paths.toSet
        }
        case file: FileWidget => {
          // Adds three image attributes of the file's entity; with an empty prefix and entity
          // Photo, FileID becomes Photo/System.Image.FileID.
          val entityPath = file.getEntityRef().getEntityName()

          Set(buildImageAttributePath(entityPath, "HasContents", prefix),
            buildImageAttributePath(entityPath, "FileID", prefix),
            buildImageAttributePath(entityPath, "changedDate", prefix))
        }
        case template: TemplateWidget => {
          // The found element is cast to WidgetTemplate, so an id that resolves to another type
          // throws ClassCastException. The template's widgets keep the caller's prefix.
          val widgetTemplate = modelAccess.findElement(template.getTemplateRef().getTemplateId()).asInstanceOf[WidgetTemplate]
          widgetTemplate.getWidgets().asScala.flatMap(child => collectWidgetPaths(child, prefix)).toSet
        }
        case repeat: RepeatWidget => {
          val paths = new collection.mutable.HashSet[AttributePath]()

          repeat.getMappingSet().getMappings().asScala.foreach(
            mapping => {
              val target = mapping.getTarget()
              val source = mapping.getSource()

              // An attribute target counts only when it is mapped straight from a non-empty source
              // path; a mapping with expression text is skipped.
              if (target.getValueType().getKind() == ReferenceKind.ATTRIBUTE) {
                if (!source.getAttributePath().isEmpty && source.getExpression().getText().isEmpty) {
                  paths += buildAttributePath(prefix, source.getAttributePath())
                }
              }

              // Only entity parameters of an image type contribute their contents attribute
              if (target.getValueType().getKind() == ReferenceKind.ENTITY)
                if (!source.getEntityPath().isEmpty && source.getExpression().getText().isEmpty)
                  if (core.isSubClassOf("System.Image", new MetaObjectPath(source.getEntityPath()).getEndMetaObjectName))
                    paths += buildImageAttributePath(source.getEntityPath(), "HasContents", prefix)
            }
          )

          paths.toSet
        }
        case _ => {
          Set.empty[AttributePath]
        }
      }

      (childPaths ++ ownPaths)
    }
  }

  /**
   * Returns the prefix for the children and whether to visit them. A data widget whose object
   * source is on a reference path extends the prefix: Order becomes Order/ followed by the path
   * without its end name. Other data widgets, and container, static, label and report-config
   * widgets, are not descended into. Any other widget passes its prefix through unchanged.
   */
  private def resolvePathPrefix(widget: Widget, prefix: String): (String, Boolean) = {
    widget match {
      case dw: DataWidget => {
        val ds = dw.getDataSource()

        ds match {
          case objectSource: ObjectDataSource => {
            val mp = new MetaObjectPath(objectSource.getEntityPath())
            if (mp.isReferencePath) {
              (prefix + (if (prefix.isEmpty) mp.getAllButEndMetaObjectName else "/" + mp.getAllButEndMetaObjectName), true)
            } else {
              (prefix, false)
            }
          }
          case _ => {
            (prefix, false)
          }
        }
      }
      case w @ (_ : ContainerWidget | _ : StaticWidget | _ : LabelWidget | _ : ReportWidgetConfig) => {
        (prefix, false)
      }
      case _ => {
        (prefix, true);
      }
    }
  }

  /**
   * An empty prefix yields the path alone; prefix Order with path Name gives Order/Name.
   */
  def buildAttributePath(prefix: String, path: String): AttributePath =
    if (prefix.isEmpty) new AttributePath(path) else new AttributePath(prefix + "/" + path)

  final def buildImageAttributePath(entityPath: String, attribute: String, prefix: String): AttributePath =
    buildAttributePath(prefix, entityPath + "/" + "System.Image" + '.' + attribute)
}
