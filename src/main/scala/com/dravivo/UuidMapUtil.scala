package com.dravivo

import java.util.UUID

/**
 * Delegates map building to ObjectIdMapper.
 */
object UuidMapUtil {
    def buildIdMap(source: JdbcDataStore): Map[UUID, Any] = ObjectIdMapper.MODULE$.assignModelIds(source)
}
