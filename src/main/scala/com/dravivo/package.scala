package com

package object dravivo {
  /** The page model's widget, named Widget by the form classes of 004, 010 and 011. */
  type Widget = NamedWidget
}
