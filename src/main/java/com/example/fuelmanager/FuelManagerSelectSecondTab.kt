/*
 * Selects tab index 1 by writing to the shared tab state.
 */
package com.example.fuelmanager

import androidx.compose.runtime.MutableIntState

internal class FuelManagerSelectSecondTab(private val selectedTab: MutableIntState): () -> Unit {
    override fun invoke() {
        selectedTab.intValue = 1
    }
}
