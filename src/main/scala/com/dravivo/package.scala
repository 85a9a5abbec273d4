package com

package object dravivo {
  /** The page model's widget, named Widget by the form classes. */
  type Widget = NamedWidget
  /** The list view of the page index: GalleryWidget (page size, one template widget). */
  type ListView = GalleryWidget
  /** A widget with a data source, as the page index takes it. */
  type GridItemBase = EntityDataWidget
  /** The template grid of the schema nodes: GridContainer. */
  type GridCell = GridContainer
}
