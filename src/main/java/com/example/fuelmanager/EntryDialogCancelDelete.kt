package com.example.fuelmanager

import androidx.compose.runtime.MutableState

/**
 * Lowers the confirm flag raised by EntryDialogConfirmDelete.
 */
private class EntryDialogCancelDelete(private val confirmDelete: MutableState<Boolean>): () -> Unit {
    override fun invoke() {
        confirmDelete.setEntryDialogConfirmDelete(false)
    }
}
