/*
 * Resets the form to an empty new-entry state. It also leaves correction mode and clears any
 * error.
 */
package com.example.fuelmanager

import androidx.compose.runtime.MutableState

internal class ClearFormAction(val correctionMode: MutableState<Boolean>, val odoText: MutableState<String>, val selfText: MutableState<String>, val outsideText: MutableState<String>, val error: MutableState<String?>, val submitLocked: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        correctionMode.value = false
        odoText.value = ""
        selfText.value = ""
        outsideText.value = ""
        error.value = null
        // Releasing the lock here re-enables submitting, since SubmitEntryAction leaves the form
        // locked after a successful save.
        submitLocked.value = false
    }
}
