/*
 * Stores each edit to the date field unchanged; the date is parsed only at save time by
 * EntryDialogSaveAction.
 */
package com.example.fuelmanager

import androidx.compose.runtime.MutableState

internal class EntryDialogDateChange(private val dateText: MutableState<String>): (String) -> Unit {
    override fun invoke(input: String) {
        dateText.value = input
    }
}
