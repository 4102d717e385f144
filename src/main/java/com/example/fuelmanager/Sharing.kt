/*
 * Turns current data into a file and offers it to other apps. sharePdf draws one period's sheet
 * from FuelMath rows and summary, shareData writes one period's JSON, and shareBackup writes the
 * whole repository's JSON. All three pass their file to shareFile. Each runs its work
 * synchronously inside runCatching, so any exception while reading, drawing, writing or starting
 * the chooser is caught and shown in a snackbar through the given scope, with the exception's
 * message appended.
 */
package com.example.fuelmanager

import android.content.Context
import android.content.Intent
import android.os.Environment
import androidx.compose.material3.SnackbarHostState
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Draws the period's fuel sheet and hands it to a share chooser; a failure shows a snackbar. */
internal fun sharePdf(repository: FuelRepository, profile: Profile, context: Context, scope: CoroutineScope, snackbar: SnackbarHostState, focusPeriodKey: String) {
    runCatching {
        val period = repository.getPeriod(focusPeriodKey)
        val rows = FuelMath.rows(period, profile.targetEfficiency)
        val summary = FuelMath.summary(period, profile.targetEfficiency)
        shareFile(context, PdfExporter.createPdf(context, profile, period, rows, summary), "application/pdf")
    }.onFailure { scope.launch { snackbar.showSnackbar("PDFを作成できませんでした：${it.message}") } }
}

/** Writes the period's JSON for the office and hands it to a share chooser. */
internal fun shareData(profile: Profile, repository: FuelRepository, context: Context, scope: CoroutineScope, snackbar: SnackbarHostState, focusPeriodKey: String) {
    runCatching {
        val file = DataExporter.createEmployeePeriodFile(context, profile, focusPeriodKey, repository.exportPeriodJson(focusPeriodKey))
        shareFile(context, file, "application/json")
    }.onFailure { scope.launch { snackbar.showSnackbar("データを書き出せませんでした：${it.message}") } }
}

/** Writes all data (exportJson) to the FuelManager folder and hands it to a share chooser. */
internal fun shareBackup(repository: FuelRepository, context: Context, scope: CoroutineScope, snackbar: SnackbarHostState) {
    runCatching {
        // Falls back to internal storage when getExternalFilesDir gives null; every backup
        // overwrites the same file name.
        val dir = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: context.filesDir, "FuelManager").apply { mkdirs() }
        val file = File(dir, "FuelManager_backup.json").apply { writeText(repository.exportJson(), Charsets.UTF_8) }
        shareFile(context, file, "application/json")
    }.onFailure { scope.launch { snackbar.showSnackbar("バックアップを書き出せませんでした：${it.message}") } }
}

private fun shareFile(context: Context, file: File, mimeType: String) {
    // getUriForFile throws IllegalArgumentException unless this authority names a declared
    // FileProvider whose roots contain the file; the callers' runCatching turns that into a
    // snackbar.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val send = Intent(Intent.ACTION_SEND)
        .setType(mimeType)
        .putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(send, file.name))
}
