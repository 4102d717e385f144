/*
 * Draws three tabs, home, monthly details and input, each marked selected when the shared index
 * equals its position, and each click writes that position back.
 */
package com.example.fuelmanager

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

@Composable
internal fun TabsContent(selectedTab: MutableIntState) {
            Tab(selectedTab.intValue == 0, { selectedTab.intValue = 0 }, text = { Text("ホーム") })
            Tab(selectedTab.intValue == 1, { selectedTab.intValue = 1 }, text = { Text("月次詳細") })
            Tab(selectedTab.intValue == 2, { selectedTab.intValue = 2 }, text = { Text("入力") })
}
