/*
 * Copies outside-quantity field input into shared state unchanged; blank input later counts as
 * zero when saving.
 */
package com.example.fuelmanager

import androidx.compose.runtime.MutableState

internal class EntryDialogOutsideChange(private val outsideText: MutableState<String>): (String) -> Unit {
    override fun invoke(input: String) {
        outsideText.value = input
    }
}
