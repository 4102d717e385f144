/*
 * Action that raises the shared fiscal-year state by one on each call.
 */
package com.example.fuelmanager

import androidx.compose.runtime.MutableIntState

internal class IncrementFiscalYear(
    private val fiscalYear: MutableIntState,
) : () -> Unit {
    override fun invoke() { fiscalYear.intValue += 1 }
}
