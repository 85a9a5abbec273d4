package com

package object dravivo {
  /** The page model's widget, named Widget by the form classes of 004, 010 and 011. */
  type Widget = NamedWidget
  /** The list view of the 005 page index: 011's GalleryWidget (page size, one template widget). */
  type ListView = GalleryWidget
  /** A widget with a data source, as the 005 page index takes it. */
  type GridItemBase = EntityDataWidget
  /** The template grid of the 005 schema nodes: 010's GridContainer. */
  type GridCell = GridContainer
}
