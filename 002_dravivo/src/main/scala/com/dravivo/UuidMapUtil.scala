package com.dravivo

import java.util.UUID

/**
 * Delegates map building to IdMapBuilder.
 */
object UuidMapUtil {
    def buildIdMap(source: UuidSource): Map[UUID, Any] = IdMapBuilder.buildIdMap(source)
}
