/*
 * Selects tab index 0 by writing to the shared tab state.
 */
package com.example.fuelmanager

import androidx.compose.runtime.MutableIntState

internal class FuelManagerSelectFirstTab(private val selectedTab: MutableIntState): () -> Unit {
    override fun invoke() {
        selectedTab.intValue = 0
    }
}
