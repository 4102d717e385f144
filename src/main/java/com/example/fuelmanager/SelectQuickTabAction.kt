/*
 * When invoked, sets selectedKey to the period key given at construction and switches selectedTab
 * to index 1.
 */
package com.example.fuelmanager

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class SelectQuickTabAction(
    private val quickKey: String,
    private val selectedKey: MutableState<String>,
    private val selectedTab: MutableIntState
) : () -> Unit {
    override fun invoke() {
        selectedKey.value = quickKey
        selectedTab.intValue = 1
    }
}
