package com.dravivo.core.event

/** The topics of the runtime's events. */
object EventConstants {
  /** Sent once the model is loaded and the component started, before the request handlers go live. */
  val ModelLoadedTopic = "com/dravivo/events/model/loaded"
}
