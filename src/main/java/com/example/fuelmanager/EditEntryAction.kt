/*
 * Opens the entry editor on an existing entry by storing it as the edited entry, then raising the
 * show flag.
 */
package com.example.fuelmanager

import androidx.compose.runtime.MutableState

internal class EditEntryAction(
    private val editingEntry: MutableState<FuelEntry?>,
    private val showEntryEditor: MutableState<Boolean>,
) : (FuelEntry) -> Unit {
    override fun invoke(entry: FuelEntry) { editingEntry.value = entry; showEntryEditor.value = true }
}
