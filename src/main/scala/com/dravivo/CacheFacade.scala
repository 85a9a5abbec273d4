/*
 * Forwards entity validation, cache population and cache creation calls unchanged to
 * MetaDataCacheSupport, adding no logic of its own.
 */
package com.dravivo

import com.dravivo.core.component.ICore

object CacheFacade {
  def isEntityValid(matcher: EntityMatcher, entity: model.domainmodels.ModelEntity): Boolean = {
    MetaDataCacheSupport.isEntityValid(matcher, entity)
  }

  def populateCache(reader: MetaDataReader, metaModel: MetaModel, cache: MetaDataCache): Unit = {
    MetaDataCacheSupport.populateCache(reader, metaModel, cache)
  }

  def createCache(coreRuntime: ICore, model: MetaModel): MetaDataCache = {
    MetaDataCacheSupport.createCache(coreRuntime, model)
  }
}
