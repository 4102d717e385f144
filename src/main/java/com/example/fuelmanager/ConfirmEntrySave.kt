/*
 * Saves an odometer reading and two fuel amounts as the confirmed entry for quickDate's date. It
 * returns null on success, or an error message for the caller to show. It refuses in read-only
 * trial mode, then checks the repository's odometer validation, then saves. Only after a
 * successful save does it update selectedKey and dataVersion and launch the snackbar.
 */
package com.example.fuelmanager

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ConfirmEntrySave(
    private val trialReadOnly: Boolean,
    private val repository: FuelRepository,
    private val coroutineScope: CoroutineScope,
    private val quickDate: MutableState<LocalDate>,
    private val selectedKey: MutableState<String>,
    private val dataVersion: MutableIntState,
    private val snackbarHostState: SnackbarHostState
) : (Double, Double, Double) -> String? {
    override fun invoke(odo: Double, selfFuel: Double, outsideFuel: Double): String? {
        if (trialReadOnly) return "ライセンス期限が終了しています"

        val periodKey = PeriodKey.forDate(quickDate.value)
        repository.odometerValidationError(periodKey, quickDate.value, odo)?.let { return it }
        // Whether an entry already existed is read before saving, since the save would make it
        // present, and showDateSnackbar receives this flag.
        val hadSameDay = repository.getEntryForDate(periodKey, quickDate.value) != null
        val result = runCatching {
            repository.confirmEntryForDate(periodKey, quickDate.value, odo, selfFuel, outsideFuel)
        }
        // A thrown exception becomes the returned message, or its toString when message is null,
        // and the state updates are skipped.
        result.exceptionOrNull()?.let { return it.message ?: it.toString() }
        selectedKey.value = periodKey
        dataVersion.intValue++
        coroutineScope.launch {
            showDateSnackbar(snackbarHostState, hadSameDay, quickDate)
        }
        return null
    }
}
