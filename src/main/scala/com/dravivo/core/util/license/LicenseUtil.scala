package com.dravivo.core.util.license

import java.util.Date
import java.util.concurrent.TimeUnit

import com.dravivo.core.component.ICore

/**
 * The runtime's licence. There is no licence key, so the runtime runs unlicensed: as a developer
 * edition whose runtime duration is limited. Once it has run longer than that, every database request
 * is refused until it is restarted.
 */
class LicenseUtil private (core: ICore) {
  private val startTime = System.currentTimeMillis()
  /** The running time is measured from here on a clock that setting the system clock back doesn't move. */
  private val startNanos = System.nanoTime()

  def isDeveloperEdition: Boolean = true

  def getLicenseMode: String = "TRIAL"

  def getLicenseType: LicenseUtil.LicenseType = LicenseUtil.LicenseType.TRIAL

  /** When the unlicensed runtime stops serving requests. */
  def getExpirationDate: Date = new Date(startTime + LicenseUtil.MaxRuntimeDurationMillis)

  @throws(classOf[LicenseRuntimeException])
  def checkRuntimeDuration(): Unit =
    if (TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos) > LicenseUtil.MaxRuntimeDurationMillis)
      throw new LicenseRuntimeException("This unlicensed runtime has run longer than " +
        TimeUnit.MILLISECONDS.toHours(LicenseUtil.MaxRuntimeDurationMillis) + " hours; restart it to continue.")
}

object LicenseUtil {
  /** How long an unlicensed runtime serves requests after it starts. */
  val MaxRuntimeDurationMillis: Long = TimeUnit.HOURS.toMillis(4)

  sealed abstract class LicenseType
  object LicenseType {
    case object TRIAL extends LicenseType
    case object SUBSCRIPTION extends LicenseType
  }

  private val instances = new java.util.WeakHashMap[ICore, LicenseUtil]()

  /** The licence of a core; one per core. */
  def getInstance(core: ICore): LicenseUtil = instances.synchronized {
    var instance = instances.get(core)
    if (instance == null) {
      instance = new LicenseUtil(core)
      instances.put(core, instance)
    }
    instance
  }
}
