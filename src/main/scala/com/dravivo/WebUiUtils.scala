package com.dravivo

/**
 * Singleton object that declares no members and so offers nothing to call.
 */
object WebUiUtils {
}
