/*
 * Shared base for actions that apply a list of change items, together with a client refresh flag
 * and a commit mode.
 */
package com.dravivo.model.microflows

import java.util.Collections

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.{ArrayList, List}

abstract class ModelChangeItemsAction(container: ModelElement) extends ModelMicroflowAction(container) {

    @ModelProperty(name="Items", elementType=classOf[ModelChangeActionItem])
    protected var items: List[ModelChangeActionItem] = new ArrayList[ModelChangeActionItem]()

    @ModelProperty(name="RefreshInClient")
    protected var refreshInClient: Boolean = _

    @ModelProperty(name="Commit")
    protected var commit: ModelCommitEnum = _

    /**
     * Returns a read-only view, so callers can't add or remove items, while changes to the backing
     * list still show through.
     */
    def getItems: List[ModelChangeActionItem] = Collections.unmodifiableList(items)

    def getRefreshInClient: Boolean = refreshInClient

    def getCommit: ModelCommitEnum = commit
}
