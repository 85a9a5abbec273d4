package com.dravivo

import com.dravivo.modelstorage.ModelElement

// Page model types that the type registry names and no first-commit class holds. The runtime reads
// none of their own properties, so they declare none.

/** A grid's data source over an association: an entity path with sort and search bars. */
class FormsGridAssociationSource(element: ModelElement) extends SortableSearchBase(element)

/** A layout's container, split into regions. */
class FormsLayoutContainer(element: ModelElement) extends NamedWidget(element)

/** One region of a layout container. */
class FormsLayoutContainerRegion(element: ModelElement) extends ModelElement(element)

/** A button shown as a link. */
class FormsLinkButton(element: ModelElement) extends ButtonWidgetBase(element)

/** A menu bar over a menu source. */
class FormsSimpleMenuBar(element: ModelElement) extends WidgetMenuSource(element)

/** A one-line text, given as is or taken from an attribute. */
class FormsStaticOrDynamicString(element: ModelElement) extends ModelElement(element)

/** A translatable text, given as is or taken from an attribute. */
class FormsStaticOrDynamicText(element: ModelElement) extends ModelElement(element)

/** A report pane's button that generates its report. */
class ReportsReportButton(element: ModelElement) extends ButtonWidgetBase(element)
