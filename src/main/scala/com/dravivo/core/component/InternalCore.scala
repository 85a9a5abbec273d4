package com.dravivo.core.component

object InternalCore {

  /** The DTAP mode the runtime runs in: development, test, acceptance or production. */
  sealed abstract class Mode(val letter: String)

  object Mode {
    case object DEVELOPMENT extends Mode("D")
    case object TEST extends Mode("T")
    case object ACCEPTANCE extends Mode("A")
    case object PRODUCTION extends Mode("P")

    val values: Seq[Mode] = Seq(DEVELOPMENT, TEST, ACCEPTANCE, PRODUCTION)

    /** Reads a mode from its letter (D, T, A, P) or its name. */
    def fromSetting(setting: String): Mode =
      values.find(m => m.letter.equalsIgnoreCase(setting) || m.toString.equalsIgnoreCase(setting))
        .getOrElse(throw new IllegalArgumentException("Unknown DTAP mode '" + setting + "'."))
  }
}
