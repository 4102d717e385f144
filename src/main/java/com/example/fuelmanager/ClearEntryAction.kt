/*
 * Clears the stored entry for the date in quickDate when this no-argument callback is invoked. It
 * then selects that date's period, bumps dataVersion and shows a month/day snackbar in
 * coroutineScope.
 */
package com.example.fuelmanager

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ClearEntryAction(
    private val trialReadOnly: Boolean,
    private val repository: FuelRepository,
    private val coroutineScope: CoroutineScope,
    private val quickDate: MutableState<LocalDate>,
    private val selectedKey: MutableState<String>,
    private val dataVersion: MutableIntState,
    private val snackbarHostState: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        // In trial read-only mode the call does nothing: no clear, no state change and no message.
        if (trialReadOnly) return

        val periodKey = PeriodKey.forDate(quickDate.value)
        repository.clearEntryForDate(periodKey, quickDate.value)
        selectedKey.value = periodKey
        // Bumping this Compose int state makes composables that read it recompose after the clear.
        dataVersion.intValue++
        coroutineScope.launch {
            snackbarHostState.showSnackbar("${quickDate.value.monthValue}/${quickDate.value.dayOfMonth} の記録をクリアしました")
        }
    }
}
