package com.dravivo

/** What the database holds of the runtime's schema: the runtime version that last synchronized it (null when none did). */
class SchemaInfo(version: Version, databaseName: String) {
  def getVersion: Version = version

  def getDatabaseName: String = databaseName
}
