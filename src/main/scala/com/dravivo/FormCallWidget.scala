package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

import scala.collection.JavaConverters._

/** A widget that shows the widgets of another (snippet) document in place. */
class FormCallWidget(element: ModelElement) extends NamedWidget(element) {
  @ModelProperty(name = "FormCall")
  private var formCall: FormSettings2 = _

  def getFormCall: FormSettings2 = formCall
  def setFormCall(formCall: FormSettings2): Unit = this.formCall = formCall
  def getFormCallValue: FormSettings2 = getFormCall
}

/** A document of widgets that other pages show through a FormCallWidget. */
class DefaultCondition(element: ModelElement) extends ToplevelWidgetDocument(element) {
  def widgets: java.util.List[NamedWidget] = getToplevelWidgets
}
