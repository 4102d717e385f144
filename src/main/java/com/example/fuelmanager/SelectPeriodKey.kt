/*
 * Selects the given period key and switches the tab state to index 1, the second tab, which
 * TabsContent labels as monthly details.
 */
package com.example.fuelmanager

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class SelectPeriodKey(
    private val selectedKey: MutableState<String>,
    private val selectedTab: MutableIntState,
) : (String) -> Unit {
    override fun invoke(key: String) { selectedKey.value = key; selectedTab.intValue = 1 }
}
