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
    public PathMapEntryMapper(PathSetNodeBuilder assocHandler, GridNodeBuilder valueHandler, LevelNodeBuilder enumHandler, DistinctNodeBuilder containerHandler, MultiNodeBuilder referenceHandler) {
      this.associationHandler = assocHandler;
      this.valueHandler = valueHandler;
      this.enumHandler = enumHandler;
      this.containerHandler = containerHandler;
      this.referenceHandler = referenceHandler;
  }

    /**
     * Picks a handler from the container's runtime type and keys the result by the container's id,
     * not the path's.
     */
    public Tuple2<UUID, SchemaHolder> mapElement(IndexedElement elt) {
        ModelElement element = elt.getElement();
        SchemaHolder pathResult;
        // Checks run in this order, so a container matching several types goes to the first match.
        if (element instanceof PopupDialog) {
          pathResult = associationHandler.buildNode(elt);
        } else if (element instanceof GridBase) {
          pathResult = valueHandler.buildNode(elt);
        } else if (element instanceof GalleryWidget) {
          pathResult = enumHandler.buildNode(elt);
        } else if (element instanceof GridContainer) {
          pathResult = referenceHandler.buildNode(elt);
        } else if (element instanceof ReferenceSelector) {
          // All three container kinds are resolved by the same handler.
          pathResult = containerHandler.buildNode(elt);
        } else if (element instanceof AttributeCondition) {
          pathResult = containerHandler.buildNode(elt);
        } else if (element instanceof RangeFilter) {
          pathResult = containerHandler.buildNode(elt);
        } else {
          // Any other container type stops the whole map build with a WebUIException naming its
          // class.
          throw new WebUIException(new StringBuilder().append(
                  "Unknown attribute path container '").append(element.getClass().getName()
          ).append("'").toString());
        }
        // Builds the pair (container id, resolved path), the same as id -> pathResult in Scala.
        return Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc(element.getId()), pathResult);
    }

    @Override
    public Tuple2<UUID, SchemaHolder> apply(IndexedElement path) {
      return mapElement(path);
    }

    private final PathSetNodeBuilder associationHandler;
    private final GridNodeBuilder valueHandler;
    private final LevelNodeBuilder enumHandler;
    private final DistinctNodeBuilder containerHandler;
    private final MultiNodeBuilder referenceHandler;
}
