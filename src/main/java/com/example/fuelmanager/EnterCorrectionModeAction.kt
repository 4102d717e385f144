/*
 * Switches the form into correction mode and prefills the three text fields from an existing
 * entry's values. SubmitEntryAction then sends the edited values through onReplace instead of
 * onSave.
 */
package com.example.fuelmanager

import androidx.compose.runtime.MutableState

internal class EnterCorrectionModeAction(val existingEntry: FuelEntry, val correctionMode: MutableState<Boolean>, val odoText: MutableState<String>, val selfText: MutableState<String>, val outsideText: MutableState<String>, val error: MutableState<String?>, val submitLocked: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        correctionMode.value = true
        // In correction mode the submit step skips the check that ODO must not be lower than the
        // existing entry's value.
        odoText.value = fmtPlain(existingEntry.odometer)
        selfText.value = fmtPlain(existingEntry.selfFuel)
        outsideText.value = fmtPlain(existingEntry.outsideFuel)
        error.value = null
        // Clearing the error and lock lets the corrected values be submitted even if an earlier
        // save had locked the form.
        submitLocked.value = false
    }
}
