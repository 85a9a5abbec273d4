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
public Map<UUID, ResolvedAttributePath> createPathMap(AggregateSource source, ICore core, scala.collection.mutable.Map<UUID,AttributePath> attrPaths) {
      // All five handlers share one value processor built from the source and core.
      AttributeValueProcessor valueProcessor = new AttributeValueProcessor(source, core);
      AssociationPathHandler assocHandler = new AssociationPathHandler(valueProcessor, core);
      ValuePathHandler valueHandler = new ValuePathHandler(valueProcessor, core);
      EnumPathHandler enumHandler = new EnumPathHandler(valueProcessor, core);
      ContainerPathHandler containerHandler = new ContainerPathHandler(valueProcessor, core);
      ReferencePathHandler referenceHandler = new ReferencePathHandler(valueProcessor, core);

      // Each path becomes a (container id, resolved path) pair; toMap keeps the last pair when two
      // paths share a container id, so earlier ones are overwritten.
      return ((scala.collection.Iterable) attrPaths.values().map(new PathMapEntryMapper(assocHandler, valueHandler, enumHandler, containerHandler, referenceHandler),Iterable$.MODULE$.canBuildFrom())).toMap(Predef$.MODULE$.conforms());
  }

  private AttributePathMapFactory() { }
  public static AttributePathMapFactory MODULE$ = new AttributePathMapFactory();
}
