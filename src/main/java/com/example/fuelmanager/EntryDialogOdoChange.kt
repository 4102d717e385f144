/*
 * Copies odometer field input into shared state unchanged; validation waits until the save action
 * runs.
 */
package com.example.fuelmanager

import androidx.compose.runtime.MutableState

internal class EntryDialogOdoChange(private val odoText: MutableState<String>): (String) -> Unit {
    override fun invoke(input: String) {
        odoText.value = input
    }
}
