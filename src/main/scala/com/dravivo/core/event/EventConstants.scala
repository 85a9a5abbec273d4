package com.dravivo.core.event

/** Topics of the runtime's events. */
object EventConstants {
  /** Posted once the model is loaded and the component started. */
  def ModelLoadedTopic(): String = "com/dravivo/events/model/loaded"
}
