/*
 * Pairs a certificate type with its raw bytes, both bound to ModelProperty names and read back by
 * getters.
 */
package com.dravivo.model.settings

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelCertificate(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Type")
  protected var _type: ModelCertificateType = _
  @ModelProperty(name = "Data")
  protected var data: Array[Byte] = _

  def getType: ModelCertificateType = _type

  /**
   * Returns the stored array itself, so writes into it change this certificate's data.
   */
  def getData: Array[Byte] = data
}
