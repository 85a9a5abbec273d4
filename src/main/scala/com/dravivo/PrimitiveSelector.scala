package com.dravivo

/** The column an attribute of a FROM location was selected as, with the expression it stands in (if any). */
class PrimitiveSelector(selector: AliasedSelectorLocation, expression: AnyRef)
