/*
 * Wraps the quick-entry form for one period in a padded Material 3 card. When composed, it hands
 * every value it holds to QuickEntryCardContent unchanged. The MutableState holders are passed by
 * reference, so writes made inside the card change the caller's state and trigger recomposition.
 */
package com.example.fuelmanager

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/**
 * Holds all inputs as constructor properties so it can be built once per item and invoked as a
 * composable. None of them, including readOnly, date and onDateChange, is read here; all are only
 * forwarded.
 */
internal class QuickEntryItemContent(val periodKey: String, val odoFocusRequester: FocusRequester, val readOnly: Boolean, val odoText: MutableState<String>, val error: MutableState<String?>, val selfText: MutableState<String>, val outsideText: MutableState<String>, val existingEntry: FuelEntry?, val correctionMode: MutableState<Boolean>, val submitLocked: MutableState<Boolean>, val onReplace: (Double, Double, Double) -> String?, val onSave: (Double, Double, Double) -> String?, val context: Context, val date: LocalDate, val onDateChange: (LocalDate) -> Unit, val confirmClear: MutableState<Boolean>) {
    /**
     * Renders a full-width card; the card's ColumnScope goes to the inner content.
     */
    @Composable
    operator fun invoke() {
        // The padding comes before the card's own drawing, so it spaces the card from neighbouring
        // items rather than insetting its content.
        Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp)) {
            QuickEntryCardContent(periodKey, odoFocusRequester, readOnly, odoText, error, selfText, outsideText, existingEntry, correctionMode, submitLocked, onReplace, onSave, context, date, onDateChange, confirmClear)
        }
    }
}
