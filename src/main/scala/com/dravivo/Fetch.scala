/*
 * Request for one cached object, answered with a FetchResult.
 */
package com.dravivo

import java.util.UUID
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier

case class Fetch(cacheKey: UUID, identifier: IDravivoIdentifier, quiet: Boolean)
