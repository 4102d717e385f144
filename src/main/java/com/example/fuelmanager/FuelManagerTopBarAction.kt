/*
 * Draws a profile icon button whose click sets showProfile to true; nothing in this class sets it
 * back to false.
 */
package com.example.fuelmanager

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class FuelManagerTopBarAction(private val showProfile: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = { showProfile.value = true }) { ProfileIcon() }
    }
}
