/*
 * Sets the shared delete-confirmation flag to true, with no other effect.
 */
package com.example.fuelmanager

import androidx.compose.runtime.MutableState

internal class EntryDialogConfirmDelete(private val confirmDelete: MutableState<Boolean>): () -> Unit {
    override fun invoke() {
        confirmDelete.value = true
    }
}
