/*
 * Renders the quick fuel-entry card: a date button, ODO and two fuel fields, and, when a confirmed
 * entry exists, its values with buttons to correct or clear. Every piece of form state comes from
 * caller-supplied MutableState objects, so the card reads and writes shared state and keeps none
 * of its own. On confirm, the texts, the mode and the lock go to quickEntrySaveAction. Its result
 * either shows an error, switches to correction mode, or calls onReplace or onSave. A null return
 * from those callbacks counts as success and resets the form.
 */
package com.example.fuelmanager

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import java.time.LocalDate

// クイック入力画面のカード内容（日付・ODO・給油量の入力と確定）。
@Composable
internal fun ColumnScope.QuickEntryCardContent(
    periodKey: String,
    odoFocusRequester: FocusRequester,
    readOnly: Boolean,
    odoTextState: MutableState<String>,
    errorState: MutableState<String?>,
    selfTextState: MutableState<String>,
    outsideTextState: MutableState<String>,
    existingEntry: FuelEntry?,
    correctionModeState: MutableState<Boolean>,
    submitLockedState: MutableState<Boolean>,
    onReplace: (Double, Double, Double) -> String?,
    onSave: (Double, Double, Double) -> String?,
    context: Context,
    date: LocalDate,
    onDateChange: (LocalDate) -> Unit,
    confirmClearState: MutableState<Boolean>,
) {
    // These delegated vars write straight through to the caller's states, so assigning odoText
    // here changes odoTextState.value and triggers recomposition wherever that state is read.
    var odoText by odoTextState
    var error by errorState
    var selfText by selfTextState
    var outsideText by outsideTextState
    var correctionMode by correctionModeState
    var submitLocked by submitLockedState
    var confirmClear by confirmClearState

    // Runs only after a save callback returns null; it clears the inputs and error, leaves
    // correction mode and releases the submit lock so the next entry starts from a blank
    // normal-mode form.
    fun clearAfterSave() {
        odoText = ""
        selfText = ""
        outsideText = ""
        error = null
        correctionMode = false
        submitLocked = false
    }

    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
    Text(
        "給油入力",
        style = MaterialTheme.typography.titleLarge,
        fontWeight = FontWeight.Bold,
    )
    Text(
        "日付・ODO・給油量を入れて「確定」。同じ日に複数回給油した場合は、給油量を合算しODOは最後に確定した最新値を使います。",
        style = MaterialTheme.typography.bodySmall,
    )
    Text(
        "日付",
        fontWeight = FontWeight.Bold,
    )
    // The card does not store the date; the picker reports the chosen day through onDateChange and
    // the new value arrives back as the date parameter.
    OutlinedButton(
        onClick = { showDatePickerDialog(context, date, onDateChange) },
        modifier = Modifier.fillMaxWidth(),
    ) {
        // Two-digit year via year % 100 with zero padding, so 2024-03-05 shows as "24/03/05".
        Text(
            "日付を選択   %02d/%02d/%02d".format(
                date.year % 100,
                date.monthValue,
                date.dayOfMonth,
            ),
        )
        // Inside the button's row the weighted spacer takes the free width, pushing the calendar
        // icon to the far edge.
        Spacer(Modifier.weight(1f))
        Icon(Icons.Default.CalendarToday, contentDescription = null)
    }
    Text(
        "対象：${PeriodKey.label(periodKey)}",
        style = MaterialTheme.typography.bodySmall,
    )
    // Each field's onValueChange also nulls the error, so a rejection message disappears as soon
    // as the user edits any input; all three fields are disabled when readOnly.
    OutlinedTextField(
        value = odoText,
        onValueChange = { odoText = it; error = null },
        label = { Text("ODO（km）") },
        suffix = { Text("km") },
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(odoFocusRequester),
        enabled = !readOnly,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )
    OutlinedTextField(
        value = selfText,
        onValueChange = { selfText = it; error = null },
        label = { Text("自社（ℓ）") },
        suffix = { Text("ℓ") },
        modifier = Modifier.fillMaxWidth(),
        enabled = !readOnly,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )
    OutlinedTextField(
        value = outsideText,
        onValueChange = { outsideText = it; error = null },
        label = { Text("外注（ℓ）") },
        suffix = { Text("ℓ") },
        modifier = Modifier.fillMaxWidth(),
        enabled = !readOnly,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )
    Text(
        "自社・外注のうち使わなかった給油欄は空欄で構いません。",
        style = MaterialTheme.typography.bodySmall,
    )

    // The confirmed-values summary and the correct/clear controls exist only when an entry is
    // already present; otherwise the card is a plain add form.
    existingEntry?.let { entry ->
        Text(
            "本日確定済み：ODO ${fmtOdo(entry.odometer)} km / 自社 ${fmt1(entry.selfFuel)} ℓ / 外注 ${fmt1(entry.outsideFuel)} ℓ",
            style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.Bold,
        )
        Text(
            if (correctionMode) {
                "修正モード：表示中の確定値を書き換えて上書き保存します。給油量は合算されません。"
            } else {
                "通常は追加給油モードです。同じ日の追加分だけ入力すると、給油量を既存分へ加算しODOを最新値へ更新します。"
            },
            style = MaterialTheme.typography.bodySmall,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Loads the confirmed values through fmtPlain and enters correction mode; it also
            // resets submitLocked so a stuck lock cannot keep the confirm button disabled.
            OutlinedButton(
                onClick = {
                    // 確定済みの値を入力欄へ読み込み、修正モードへ切り替える。
                    odoText = fmtPlain(entry.odometer)
                    selfText = fmtPlain(entry.selfFuel)
                    outsideText = fmtPlain(entry.outsideFuel)
                    error = null
                    correctionMode = true
                    submitLocked = false
                },
                modifier = Modifier.weight(1f),
                enabled = !readOnly,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Default.EditNote, contentDescription = null)
                    Text("修正")
                }
            }
            // Only raises the confirmClearState flag; nothing is erased by this click itself.
            OutlinedButton(
                onClick = { confirmClear = true },
                modifier = Modifier.weight(1f),
                enabled = !readOnly,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Default.Delete, contentDescription = null)
                    Text("使わない給油欄")
                }
            }
        }
        // Offered only in correction mode; it discards the edited text without saving and returns
        // to additional-entry mode, mirroring clearAfterSave.
        if (correctionMode) {
            TextButton(
                onClick = {
                    // 「確定値へ戻す」は保存動作ではないため、入力途中値を破棄して通常モードへ戻す。
                    odoText = ""
                    selfText = ""
                    outsideText = ""
                    error = null
                    correctionMode = false
                    submitLocked = false
                },
            ) {
                Text("確定値へ戻す")
            }
        }
    }

    // Shows whatever message is current, whether it came from a Reject result or from a failed
    // save callback.
    error?.let { message ->
        Text(
            message,
            color = MaterialTheme.colorScheme.error,
        )
    }

    // The decision is delegated entirely to quickEntrySaveAction, which receives the raw texts
    // plus existingEntry, mode and lock, so validation rules live there rather than in this UI.
    Button(
        onClick = {
            when (
                val action = quickEntrySaveAction(
                    existingEntry = existingEntry,
                    correctionMode = correctionMode,
                    odometerText = odoText,
                    selfFuelText = selfText,
                    outsideFuelText = outsideText,
                    isSubmitLocked = submitLocked,
                )
            ) {
                is QuickEntrySaveAction.Reject -> error = action.message
                // Switches to correction mode without saving; the typed text stays in the fields
                // for the user to confirm again.
                QuickEntrySaveAction.StartCorrection -> {
                    correctionMode = true
                    error = null
                }
                is QuickEntrySaveAction.SaveAdditional -> {
                    // Locking before the callback disables the button (enabled = !submitLocked) so
                    // a second tap cannot submit the same values twice while the save runs.
                    submitLocked = true
                    // 修正モードでは確定値を上書きし、通常は追加分として保存する。
                    val saveError = if (correctionMode) {
                        onReplace(action.odometer, action.selfFuel, action.outsideFuel)
                    } else {
                        onSave(action.odometer, action.selfFuel, action.outsideFuel)
                    }
                    // A null result means success and resets the form; a message means failure,
                    // which unlocks the button and keeps the inputs so the user can retry.
                    if (saveError == null) clearAfterSave() else {
                        submitLocked = false
                        error = saveError
                    }
                }
            }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = !submitLocked && !readOnly,
    ) {
        // The label follows correctionMode, so it changes as soon as the mode flips.
        Text(quickEntrySaveButtonLabel(correctionMode))
    }
    }
}
