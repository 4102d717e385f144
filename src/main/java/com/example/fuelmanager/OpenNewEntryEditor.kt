/*
 * Shows the entry editor with the edited entry cleared to null, where EditEntryAction instead
 * stores an entry to edit.
 */
package com.example.fuelmanager

import androidx.compose.runtime.MutableState

internal class OpenNewEntryEditor(
    private val editingEntry: MutableState<FuelEntry?>,
    private val showEntryEditor: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { editingEntry.value = null; showEntryEditor.value = true }
}
