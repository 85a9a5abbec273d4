/*
 * Scala function that AttributePathMapFactory maps over indexed elements to turn each one into a
 * (container id, SchemaHolder) pair. The five builders it receives share one PathCollector, and an
 * instance check on the wrapped model element sends it to one of them. An element of any other
 * type raises a WebUIException naming its class, which aborts building the whole map.
 */
package com.dravivo;

import com.dravivo.modelstorage.ModelElement;
import com.dravivo.webui.WebUIException;

import java.util.UUID;

import scala.Predef;
import scala.Predef$;
import scala.Serializable;
import scala.Tuple2;
import scala.runtime.AbstractFunction1;

/**
 * Maps an attribute path to the id of its container and the resolved path.
 */
public final class PathMapEntryMapper
        extends AbstractFunction1<IndexedElement, Tuple2<UUID,SchemaHolder>>
        implements Serializable {
    private static final long serialVersionUID = 0;
    public PathMapEntryMapper(PathSetNodeBuilder pathSetBuilder, GridNodeBuilder gridBuilder, LevelNodeBuilder levelBuilder, DistinctNodeBuilder distinctBuilder, MultiNodeBuilder multiBuilder) {
      this.pathSetBuilder = pathSetBuilder;
      this.gridBuilder = gridBuilder;
      this.levelBuilder = levelBuilder;
      this.distinctBuilder = distinctBuilder;
      this.multiBuilder = multiBuilder;
  }

    /**
     * Picks a builder from the container's runtime type and keys the result by the container's id,
     * not the path's.
     */
    public Tuple2<UUID, SchemaHolder> mapElement(IndexedElement elt) {
        ModelElement element = elt.getElement();
        SchemaHolder pathResult;
        // Checks run in this order, so an element matching more than one type goes to the first
        // builder whose check passes; reordering them could change which builder handles it.
        if (element instanceof PopupDialog) {
          pathResult = pathSetBuilder.buildNode(elt);
        } else if (element instanceof GridBase) {
          pathResult = gridBuilder.buildNode(elt);
        } else if (element instanceof GalleryWidget) {
          pathResult = levelBuilder.buildNode(elt);
        } else if (element instanceof GridContainer) {
          pathResult = multiBuilder.buildNode(elt);
        } else if (element instanceof ReferenceSelector) {
          // All three container kinds are resolved by the same builder.
          pathResult = distinctBuilder.buildNode(elt);
        } else if (element instanceof AttributeCondition) {
          pathResult = distinctBuilder.buildNode(elt);
        } else if (element instanceof RangeFilter) {
          pathResult = distinctBuilder.buildNode(elt);
        } else {
          // The message carries the element's fully qualified class name between quotes.
          throw new WebUIException(new StringBuilder().append(
                  "Unknown attribute path container '").append(element.getClass().getName()
          ).append("'").toString());
        }
        // ArrowAssoc's -> builds the Tuple2 (element id, pathResult); the id comes from the
        // unwrapped model element, not from the IndexedElement.
        return Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc(element.getId()), pathResult);
    }

    @Override
    public Tuple2<UUID, SchemaHolder> apply(IndexedElement path) {
      return mapElement(path);
    }

    private final PathSetNodeBuilder pathSetBuilder;
    private final GridNodeBuilder gridBuilder;
    private final LevelNodeBuilder levelBuilder;
    private final DistinctNodeBuilder distinctBuilder;
    private final MultiNodeBuilder multiBuilder;
}
