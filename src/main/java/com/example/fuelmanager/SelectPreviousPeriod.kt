/*
 * Moves the selected period key back to the one PeriodKey.previous computes from it.
 */
package com.example.fuelmanager

import androidx.compose.runtime.MutableState

internal class SelectPreviousPeriod(
    private val selectedKey: MutableState<String>,
) : () -> Unit {
    override fun invoke() { selectedKey.value = PeriodKey.previous(selectedKey.value) }
}
