package com.dravivo

/** The names of the log nodes of the core's components. */
object ActionLogs {
  val component = "Core"
  val ActionManagerNode = "ActionManager"
  val imageRotation = "ImageRotation"
}
