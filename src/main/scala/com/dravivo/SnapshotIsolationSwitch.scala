package com.dravivo

import java.sql.Connection

import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand

/** SQL Server's READ_COMMITTED_SNAPSHOT option of a database: reads see the last committed rows instead of waiting for locks. */
object SnapshotIsolationSwitch {
  /** Whether the option is on in the connection's database. */
  def isReadCommittedSnapshotOn(connection: Connection): Boolean = {
    val statement = connection.createStatement()
    try {
      val results = statement.executeQuery("SELECT [is_read_committed_snapshot_on] FROM sys.databases WHERE [name] = DB_NAME()")
      results.next() && results.getBoolean(1)
    } finally statement.close()
  }

  /** The command that switches the option; it ends the database's other connections' transactions, so it runs alone. */
  def createSwitchCommand(databaseName: String, on: Boolean): SQLCommand = {
    val command = new SqlCommandWrapper("ALTER DATABASE [" + databaseName.replace("]", "]]") + "] SET READ_COMMITTED_SNAPSHOT " +
      (if (on) "ON" else "OFF") + " WITH ROLLBACK IMMEDIATE")
    command.setMustExecuteIsolated(true)
    command.setMustBeTheOnlyConnection(true)
    command
  }
}
