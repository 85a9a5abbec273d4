package com.dravivo.core.objectmanagement.member

import com.dravivo.core.objectmanagement.DravivoObject
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier}

/** A reference association: the id of the one object it refers to, or null. */
class DravivoObjectReference(owner: DravivoObject, name: String) extends DravivoObjectMember[IDravivoIdentifier](owner, name) {
  override protected def defaultValue: IDravivoIdentifier = null

  override protected def convert(context: IContext, raw: AnyRef): IDravivoIdentifier = owner.toIdentifier(raw, name)
}
