/*
 * Copies self-quantity field input into shared state unchanged; blank input later counts as zero
 * when saving.
 */
package com.example.fuelmanager

import androidx.compose.runtime.MutableState

internal class EntryDialogSelfChange(private val selfText: MutableState<String>): (String) -> Unit {
    override fun invoke(input: String) {
        selfText.value = input
    }
}
