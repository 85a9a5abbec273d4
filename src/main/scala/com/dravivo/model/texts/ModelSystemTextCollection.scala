/*
 * Gathers the runtime's own texts into one document; each ModelSystemText pairs a key with a
 * ModelText that holds one translation per language code.
 */
package com.dravivo.model.texts

import java.util

import com.dravivo.model.projects.ModelDocument
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** The texts the runtime itself shows (e.g. "dravivo.widget.MxDataGrid.true"), by key. */
class ModelSystemTextCollection(container: ModelElement) extends ModelDocument(container) {
  @ModelProperty(name = "SystemTexts", elementType = classOf[ModelSystemText])
  protected var systemTexts: util.List[ModelSystemText] = new util.ArrayList[ModelSystemText]()

  /**
   * Returns the stored list itself, not a copy.
   */
  def getSystemTexts: util.List[ModelSystemText] = systemTexts
}
