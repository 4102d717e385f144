/*
 * Renders one row of an annual list as a clickable card: it looks up the key, period data and
 * summary at the given index and reports the key through onSelectPeriod when the card is tapped.
 */
package com.example.fuelmanager

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AnnualScreenItem(
    private val items: List<Triple<String, PeriodData, PeriodSummary>>,
    private val onSelectPeriod: (String) -> Unit
) {
    @Composable
    operator fun invoke(idx: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val (key, period, summary) = items[idx]
        Card(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp).clickable { onSelectPeriod(key) }
        ) { AnnualPeriodCardContent(key, period, summary) }
    }
}
