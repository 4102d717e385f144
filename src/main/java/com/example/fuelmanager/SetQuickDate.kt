/*
 * Action that stores the picked date into the shared quick-date state, replacing the earlier
 * value.
 */
package com.example.fuelmanager

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class SetQuickDate(
    private val quickDate: MutableState<LocalDate>,
) : (LocalDate) -> Unit {
    override fun invoke(date: LocalDate) { quickDate.value = date }
}
