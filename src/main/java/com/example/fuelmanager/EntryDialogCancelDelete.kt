/*
 * Clears the shared delete-confirmation flag so observers of that state see false.
 */
package com.example.fuelmanager

import androidx.compose.runtime.MutableState

internal class EntryDialogCancelDelete(private val confirmDelete: MutableState<Boolean>): () -> Unit {
    override fun invoke() {
        confirmDelete.value = false
    }
}
