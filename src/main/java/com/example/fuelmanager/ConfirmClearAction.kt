/*
 * Only raises the confirmClear flag when invoked; it never clears any form field itself.
 */
package com.example.fuelmanager

import androidx.compose.runtime.MutableState

internal class ConfirmClearAction(val confirmClear: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        confirmClear.value = true
    }
}
