package com.dravivo;

import com.dravivo.core.component.ICore;

import java.util.UUID;

import scala.Predef$;
import scala.collection.Iterable$;
import scala.collection.immutable.Map;

/**
 * Builds the map from model element id to resolved attribute path.
 */
public final class AttributePathMapFactory {
  @SuppressWarnings("unchecked")
public Map<UUID, SchemaHolder> createPathMap(RuntimeHost source, ICore core, scala.collection.mutable.Map<UUID,IndexedElement> attrPaths) {
      // All five handlers share one value processor built from the source and core.
      PathCollector valueProcessor = new PathCollector(source, core);
      PathSetNodeBuilder assocHandler = new PathSetNodeBuilder(valueProcessor, core);
      GridNodeBuilder valueHandler = new GridNodeBuilder(valueProcessor, core);
      LevelNodeBuilder enumHandler = new LevelNodeBuilder(valueProcessor, core);
      DistinctNodeBuilder containerHandler = new DistinctNodeBuilder(valueProcessor, core);
      MultiNodeBuilder referenceHandler = new MultiNodeBuilder(valueProcessor, core);

      // Each path becomes a (container id, resolved path) pair; toMap keeps the last pair when two
      // paths share a container id, so earlier ones are overwritten.
      return ((scala.collection.Iterable) ((scala.collection.TraversableLike) attrPaths.values()).map(new PathMapEntryMapper(assocHandler, valueHandler, enumHandler, containerHandler, referenceHandler),Iterable$.MODULE$.canBuildFrom())).toMap(Predef$.MODULE$.conforms());
  }

  private AttributePathMapFactory() { }
  public static AttributePathMapFactory MODULE$ = new AttributePathMapFactory();
}
