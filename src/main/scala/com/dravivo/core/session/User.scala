package com.dravivo.core.session

import com.dravivo.systemwideinterfaces.core.{IDravivoObject, ILanguage, IUser}

/** The user of a session: a System.User object, or the anonymous user of a guest session. */
class User(name: String, dravivoObject: IDravivoObject, language: ILanguage) extends IUser {
  override def getName: String = name

  override def isAnonymous: Boolean = dravivoObject == null

  override def getDravivoObject: IDravivoObject = dravivoObject

  override def getLanguage: ILanguage = language
}
