/*
 * Holds a default date, a context and the date text state so that a no-argument click handler can
 * pass all three to openEntryDatePicker.
 */
package com.example.fuelmanager

import android.content.Context
import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class EntryDialogOpenDatePicker(
    private val defaultDate: LocalDate,
    private val context: Context,
    private val dateText: MutableState<String>
): () -> Unit {
    override fun invoke() {
        openEntryDatePicker(defaultDate, context, dateText)
    }
}
