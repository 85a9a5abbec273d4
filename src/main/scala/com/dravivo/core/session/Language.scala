package com.dravivo.core.session

import com.dravivo.systemwideinterfaces.core.ILanguage

/** A language of the project. */
class Language(code: String, rightToLeft: Boolean) extends ILanguage {
  override def getCode: String = code

  override def isRightToLeft: Boolean = rightToLeft

  override def toString: String = code
}
