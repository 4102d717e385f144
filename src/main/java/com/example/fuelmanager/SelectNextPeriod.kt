/*
 * Advances the selected period key to the one PeriodKey.next computes from it.
 */
package com.example.fuelmanager

import androidx.compose.runtime.MutableState

internal class SelectNextPeriod(
    private val selectedKey: MutableState<String>,
) : () -> Unit {
    override fun invoke() { selectedKey.value = PeriodKey.next(selectedKey.value) }
}
