package com.example.fuelmanager

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal fun showDatePickerDialog(context: Context, date: LocalDate, onDateChange: (LocalDate) -> Unit) {
    // DatePickerDialog counts months from 0.
    DatePickerDialog(context, { _, year, month, day -> onDateChange(LocalDate.of(year, month + 1, day)) }, date.year, date.monthValue - 1, date.dayOfMonth).show()
}

/** Opens on the typed date when it parses, else on defaultDate, and writes the choice as yyyy-MM-dd. */
internal fun openEntryDatePicker(defaultDate: LocalDate, context: Context, dateText: MutableState<String>) {
    val shown = runCatching { LocalDate.parse(dateText.value) }.getOrDefault(defaultDate)
    showDatePickerDialog(context, shown) { dateText.value = it.toString() }
}
