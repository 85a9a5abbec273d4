/*
 * Creates a DataStoreValidation by passing the connection settings straight to
 * DataStoreValidationFactory.
 */
package com.dravivo

object ModelAccessFactory {
  def create(settings: ConnectionSettings): DataStoreValidation = {
    DataStoreValidationFactory.create(settings)
  }
}
