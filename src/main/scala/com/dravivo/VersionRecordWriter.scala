package com.dravivo

import java.{util => ju}
import java.util.Date

import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand

/** Adds the commands that record in the version log which runtime version synchronized the database, and when. */
class VersionRecordWriter(dataStore: JdbcDataStore) {
  private val writer = new SqlCommandBuilder(dataStore)

  /** The first record of a new database. */
  def addVersionCommandsWithReason(commands: ju.List[SQLCommand], version: Version, date: Date, reason: ChangeReason): Unit = reason match {
    case ChangeReason.NEW_DATABASE => writer.insertLog(commands, version, date, version)
  }

  /** The record of a later synchronization. */
  def addVersionCommands(commands: ju.List[SQLCommand], version: Version, date: Date): Unit = writer.updateLogTime(commands, version, date)
}
