/*
 * Sets the activation flag to true; nothing in this action sets it back.
 */
package com.example.fuelmanager

import androidx.compose.runtime.MutableState

internal class ShowActivation(
    private val showActivation: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showActivation.value = true }
}
