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
        extends AbstractFunction1<AttributePath, Tuple2<UUID,ResolvedAttributePath>>
        implements Serializable {
    private static final long serialVersionUID = 0;
    public PathMapEntryMapper(AssociationPathHandler assocHandler, ValuePathHandler valueHandler, EnumPathHandler enumHandler, ContainerPathHandler containerHandler, ReferencePathHandler referenceHandler) {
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
    public Tuple2<UUID, ResolvedAttributePath> mapElement(AttributePath elt) {
        ModelElement element = elt.getContainer();
        ResolvedAttributePath pathResult;
        ModelElement container = element;
        // Checks run in this order, so a container matching several types goes to the first match.
        if (container instanceof AssociationPathElement) {
          pathResult = associationHandler.resolve(elt);
        } else if (container instanceof ValuePathElement) {
          pathResult = valueHandler.resolve(elt);
        } else if (container instanceof EnumPathElement) {
          pathResult = enumHandler.resolve(elt);
        } else if (container instanceof ReferencePathElement) {
          pathResult = referenceHandler.resolve(elt);
        } else if (container instanceof ContainerPathElement) {
          // All three container kinds are resolved by the same handler.
          pathResult = containerHandler.resolve(elt);
        } else if (container instanceof NestedContainerPathElement) {
          pathResult = containerHandler.resolve(elt);
        } else if (container instanceof WrapperContainerPathElement) {
          pathResult = containerHandler.resolve(elt);
        } else {
          // Any other container type stops the whole map build with a WebUIException naming its
          // class.
          throw new WebUIException(new StringBuilder().append(
                  (Object)"Unknown attribute path container '").append(element.getClass().getName()
          ).append((Object) "'").toString());
        }
        // Builds the pair (container id, resolved path), the same as id -> pathResult in Scala.
        return (Tuple2<UUID, ResolvedAttributePath>) Predef.ArrowAssoc$.MODULE$.$minus$greater$extension(Predef$.MODULE$.any2ArrowAssoc(element.getId()), pathResult);
    }

    @Override
    public Tuple2<UUID, ResolvedAttributePath> apply(AttributePath path) {
      return mapElement(path);
    }

    private final AssociationPathHandler associationHandler;
    private final ValuePathHandler valueHandler;
    private final EnumPathHandler enumHandler;
    private final ContainerPathHandler containerHandler;
    private final ReferencePathHandler referenceHandler;
}
