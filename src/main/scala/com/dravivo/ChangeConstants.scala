package com.dravivo

/** The name and input constant keys of the change object action. */
object ChangeConstants {
  val ChangeObjectActionName = "ChangeObject"
  val CommitTypeKey = "commitType"
  val RefreshKey = "refreshInClient"
  val ChangesKey = "changes"
}
