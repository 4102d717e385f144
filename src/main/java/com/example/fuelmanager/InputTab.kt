package com.example.fuelmanager

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/** Tab 2 (入力): the quick entry card for the chosen date and its period's shortcuts. */
@Composable
internal fun InputTab(app: AppState) {
    val context = LocalContext.current
    val quickDate = remember { mutableStateOf(LocalDate.now()) }
    val odoText = remember { mutableStateOf("") }
    val selfText = remember { mutableStateOf("") }
    val outsideText = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val correctionMode = remember { mutableStateOf(false) }
    val submitLocked = remember { mutableStateOf(false) }
    val confirmClear = remember { mutableStateOf(false) }
    val odoFocusRequester = remember { FocusRequester() }
    val quickKey = PeriodKey.forDate(quickDate.value)
    val existingEntry = remember(quickDate.value, app.dataVersion.intValue) { app.repository.getEntryForDate(quickKey, quickDate.value) }

    LazyColumn {
        item {
            QuickEntryItemContent(
                quickKey, odoFocusRequester, app.trialReadOnly, odoText, error, selfText, outsideText, existingEntry, correctionMode, submitLocked,
                onReplace = UpsertEntrySave(app.trialReadOnly, app.scope, quickDate, app.repository, app.selectedKey, app.dataVersion, app.snackbar),
                onSave = ConfirmEntrySave(app.trialReadOnly, app.repository, app.scope, quickDate, app.selectedKey, app.dataVersion, app.snackbar),
                context = context, date = quickDate.value, onDateChange = SetQuickDate(quickDate), confirmClear = confirmClear,
            )()
        }
        item {
            Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(SelectQuickTabAction(quickKey, app.selectedKey, app.selectedTab), Modifier.weight(1f)) { Text("月次詳細を開く") }
                OutlinedButton(QuickKeySharePdfAction(quickKey, app.selectedKey, app.repository, app.profile, context, app.scope, app.snackbar), Modifier.weight(1f)) { Text("PDF共有") }
                OutlinedButton(QuickKeyShareDataAction(quickKey, app.selectedKey, app.profile, app.repository, context, app.scope, app.snackbar), Modifier.weight(1f)) { Text("JSON共有") }
            }
        }
    }

    if (confirmClear.value) {
        val date = quickDate.value
        AlertDialog(
            onDismissRequest = { confirmClear.value = false },
            title = { Text("記録のクリア") },
            text = { Text("${date.monthValue}/${date.dayOfMonth} の確定済みの記録をクリアしますか？") },
            confirmButton = {
                TextButton(onClick = {
                    confirmClear.value = false
                    ClearEntryAction(app.trialReadOnly, app.repository, app.scope, quickDate, app.selectedKey, app.dataVersion, app.snackbar)()
                }) { Text("クリアする") }
            },
            dismissButton = { TextButton(onClick = { confirmClear.value = false }) { Text("キャンセル") } },
        )
    }
}
