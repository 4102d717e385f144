/*
 * Compile-time constants: author and license strings, plus a tap count and hold and gap limits in
 * milliseconds.
 */
package com.example.fuelmanager

object FuelManagerIdentity {
    const val DEVELOPER_NAME = "ALEX EXAMPLE"
    const val ORIGINAL_AUTHOR = "ALEX EXAMPLE"
    const val COPYRIGHT_YEAR = "2026"
    const val LICENSE_VERSION = "FM-LICENSE-005"

    const val REQUIRED_HIDDEN_TAPS = 13
    const val REQUIRED_HOLD_MS = 2_000L
    const val MAX_TAP_GAP_MS = 1_500L
}
