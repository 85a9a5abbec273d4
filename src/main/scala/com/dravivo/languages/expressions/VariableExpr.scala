package com.dravivo.languages.expressions

import scala.collection.JavaConverters._

/**
 * A variable of a microflow expression ($name), with the members followed from it ($name/Attribute,
 * $name/Module.Association/Module.Entity/Attribute); the path is empty for the variable itself.
 */
class VariableExpr(name: String, path: java.util.List[String]) extends Expr {
  def getName: String = name
  def getPath: java.util.List[String] = path

  override def toString: String = (("$" + name) +: path.asScala).mkString("/")
}
