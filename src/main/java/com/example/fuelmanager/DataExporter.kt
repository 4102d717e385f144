/*
 * Saves a period's JSON as a UTF-8 file in a FuelManager folder under external documents, or under
 * internal files if that folder is unavailable. It overwrites any file with the same name.
 */
package com.example.fuelmanager

import android.content.Context
import android.os.Environment
import java.io.File

object DataExporter {
    fun createEmployeePeriodFile(context: Context, profile: Profile, periodKey: String, json: String): File {
        val base = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: context.filesDir
        val dir = File(base, "FuelManager").apply { mkdirs() }

        // Collapses each run of slashes, colons, wildcards, quotes, angle brackets, pipes or
        // whitespace into one underscore, so "A B/C" becomes "A_B_C". It then trims edge
        // underscores and keeps at most 48 characters.
        fun safe(value: String): String =
            value.replace(Regex("""[\/:*?"<>|\s]+"""), "_").trim('_').take(48)

        val office = safe(profile.office.ifBlank { "office" })
        val vehicle = safe(profile.vehicleNumber.ifBlank { "vehicle" })
        val driver = safe(profile.driverName.ifBlank { "driver" })
        val file = File(dir, "FuelManager_${periodKey}_${office}_${vehicle}_${driver}.json")
        file.writeText(json, Charsets.UTF_8)
        return file
    }
}
