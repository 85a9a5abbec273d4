package com.dravivo.languages.expressions

/**
 * A node of a parsed expression (XPath constraints, later microflow expressions). Nodes compare by
 * identity; toString gives the expression text.
 */
abstract class Expr
