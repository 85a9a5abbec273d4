package com.dravivo.core.session

import com.dravivo.core.component.LocalComponent
import com.dravivo.systemwideinterfaces.core.{IDravivoObject, ILanguage}

/** A language of the project. */
class Language(code: String, rightToLeft: Boolean) extends ILanguage {
  /** The language of a System.Language object (its Code), right-to-left as the project's language of that code is. */
  def this(component: LocalComponent, languageObject: IDravivoObject) = this(
    languageObject.getValue[String](component.createSystemContext, "Code"),
    component.runtime.getI18NModule.getLanguage(languageObject.getValue[String](component.createSystemContext, "Code")).isRightToLeft)

  override def getCode: String = code

  override def isRightToLeft: Boolean = rightToLeft

  override def toString: String = code
}
