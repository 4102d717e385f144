/*
 * Action that sets the shared previous-odometer visibility flag to true.
 */
package com.example.fuelmanager

import androidx.compose.runtime.MutableState

internal class ShowPreviousOdo(
    private val showPreviousOdo: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showPreviousOdo.value = true }
}
