/*
 * Turns indexed model elements into an immutable Scala map from each container element's id to the
 * SchemaHolder built for it. One PathCollector, made from the runtime host and core, feeds five
 * node builders, and a PathMapEntryMapper picks a builder per element.
 */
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
public Map<UUID, SchemaHolder> createPathMap(RuntimeHost source, ICore core, scala.collection.mutable.Map<UUID,IndexedElement> elementsById) {
      // All five builders share one path collector built from the source and core.
      PathCollector pathCollector = new PathCollector(source, core);
      PathSetNodeBuilder pathSetBuilder = new PathSetNodeBuilder(pathCollector, core);
      GridNodeBuilder gridBuilder = new GridNodeBuilder(pathCollector, core);
      LevelNodeBuilder levelBuilder = new LevelNodeBuilder(pathCollector, core);
      DistinctNodeBuilder distinctBuilder = new DistinctNodeBuilder(pathCollector, core);
      MultiNodeBuilder multiBuilder = new MultiNodeBuilder(pathCollector, core);

      // Mapping the values yields (id, holder) pairs, and toMap keeps the last pair for a repeated
      // id; an unknown element type makes the mapper throw and fails the whole call.
      return ((scala.collection.Iterable) ((scala.collection.TraversableLike) elementsById.values()).map(new PathMapEntryMapper(pathSetBuilder, gridBuilder, levelBuilder, distinctBuilder, multiBuilder),Iterable$.MODULE$.canBuildFrom())).toMap(Predef$.MODULE$.conforms());
  }

  private AttributePathMapFactory() { }
  public static AttributePathMapFactory MODULE$ = new AttributePathMapFactory();
}
