/*
 * Keeps the user's license acceptance in a private SharedPreferences file and reports whether it
 * still holds. Acceptance counts only while both the stored license identifier and the stored app
 * version match, so a different app version needs a new acceptCurrentLicense call.
 */
package com.example.fuelmanager

import android.content.Context
import android.content.SharedPreferences

class LicenseStore(context: Context) {
    companion object {
        private const val KEY_LICENSE_VERSION = "accepted_license_version"
        private const val KEY_ACCEPTED_AT = "accepted_at_epoch_ms"
        private const val KEY_APP_VERSION_AT_ACCEPTANCE = "app_version_at_acceptance"
    }

    private val prefs: SharedPreferences = context.getSharedPreferences("fuelmanager_license", Context.MODE_PRIVATE)

    fun isCurrentLicenseAccepted(appVersion: String): Boolean {
        val acceptedLicense = prefs.getString(KEY_LICENSE_VERSION, null)
        val acceptedApp = prefs.getString(KEY_APP_VERSION_AT_ACCEPTANCE, null)
        // Both stored values are null before the first acceptance, so this returns false.
        return acceptedLicense == "FM-LICENSE-005" && acceptedApp == appVersion
    }

    fun acceptCurrentLicense(appVersion: String) {
        // apply updates the in-memory values at once and writes to disk in the background.
        prefs.edit()
            .putString(KEY_LICENSE_VERSION, "FM-LICENSE-005")
            .putLong(KEY_ACCEPTED_AT, System.currentTimeMillis())
            .putString(KEY_APP_VERSION_AT_ACCEPTANCE, appVersion)
            .apply()
    }

    fun acceptedLicenseVersion(): String? = prefs.getString(KEY_LICENSE_VERSION, null)
    /**
     * Returns 0 when nothing has been accepted yet.
     */
    fun acceptedAtEpochMs(): Long = prefs.getLong(KEY_ACCEPTED_AT, 0L)
    fun appVersionAtAcceptance(): String? = prefs.getString(KEY_APP_VERSION_AT_ACCEPTANCE, null)
}
