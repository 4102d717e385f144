/*
 * Overwrites the entry for quickDate's date with an odometer reading and two fuel amounts. It
 * returns null on success or an error string otherwise. Unlike ConfirmEntrySave, it makes no
 * separate odometerValidationError call and no existing-entry check before writing. On success it
 * selects the period, bumps dataVersion and launches a fixed snackbar.
 */
package com.example.fuelmanager

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class UpsertEntrySave(
    private val trialReadOnly: Boolean,
    private val coroutineScope: CoroutineScope,
    private val quickDate: MutableState<LocalDate>,
    private val repository: FuelRepository,
    private val selectedKey: MutableState<String>,
    private val dataVersion: MutableIntState,
    private val snackbarHostState: SnackbarHostState
) : (Double, Double, Double) -> String? {
    override fun invoke(odo: Double, selfFuel: Double, outsideFuel: Double): String? {
        // Read-only trial mode returns the licence message at once, without touching the
        // repository.
        if (trialReadOnly) return "ライセンス期限が終了しています"

        // The key comes from the same quickDate used for the write, so selectedKey afterwards
        // points at the period holding the edited day.
        val periodKey = PeriodKey.forDate(quickDate.value)
        val result = runCatching {
            repository.upsertEntryForDate(periodKey, quickDate.value, odo, selfFuel, outsideFuel)
        }
        // An exception's message, or the exception itself when it has none, is returned as the
        // error, and selection and version stay untouched.
        result.exceptionOrNull()?.let { return it.message ?: it.toString() }
        selectedKey.value = periodKey
        dataVersion.intValue++
        coroutineScope.launch {
            snackbarHostState.showSnackbar("${quickDate.value.monthValue}/${quickDate.value.dayOfMonth} の確定済みデータを修正しました")
        }
        // Null tells the caller the save succeeded, while the snackbar runs on its own in the
        // launched coroutine.
        return null
    }
}
