/*
 * Checks the dialog's four text states in a fixed order and calls onSave with the parsed values
 * only when every check passes. errorText ends up holding the first failing check's message, or
 * else whatever onSave returns.
 */
package com.example.fuelmanager

import androidx.compose.runtime.MutableState
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

internal class EntryDialogSaveAction(
    private val start: LocalDate,
    private val end: LocalDate,
    private val onSave: (LocalDate, Double, Double, Double) -> String?,
    private val dateText: MutableState<String>,
    private val odoText: MutableState<String>,
    private val selfText: MutableState<String>,
    private val outsideText: MutableState<String>,
    private val errorText: MutableState<String?>
): () -> Unit {
    override fun invoke() {
        // A malformed date becomes null instead of an exception, so the when below reports it as
        // the first error.
        val date = try {
            LocalDate.parse(dateText.value, DateTimeFormatter.ISO_LOCAL_DATE)
        } catch (e: DateTimeParseException) {
            null
        }
        val odo = odoText.value.toDoubleOrNull()
        // Blank quantities count as zero: "" becomes "0" and parses to 0.0, while "abc" still
        // gives null and an error.
        val selfQ = selfText.value.ifBlank { "0" }.toDoubleOrNull()
        val outQ = outsideText.value.ifBlank { "0" }.toDoubleOrNull()

        errorText.value = when {
            date == null -> "日付を yyyy-MM-dd で入力してください"
            // Both bounds are inclusive, because only dates strictly before start or strictly
            // after end are rejected.
            date.isBefore(start) || date.isAfter(end) -> "給油日は対象期間内で入力してください"
            odo == null || odo < 0 -> "走行距離メーターを0以上の数値で入力してください"
            selfQ == null || selfQ < 0 -> "自注量を0以上の数値で入力してください"
            outQ == null || outQ < 0 -> "外注量を0以上の数値で入力してください"
            (selfQ + outQ) <= 0 -> "給油量を入力してください"
            else -> null
        }

        if (errorText.value == null) {
            // onSave reports its own failure as an error message, or null on success
            errorText.value = onSave(date!!, odo!!, selfQ!!, outQ!!)
        }
    }
}
