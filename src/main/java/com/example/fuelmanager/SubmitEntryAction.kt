/*
 * Validates the three text fields, then either saves a new entry or replaces the existing one,
 * depending on correction mode. The first validation or callback error is shown. submitLocked
 * blocks repeat submissions and stays set after a successful save.
 */
package com.example.fuelmanager

import androidx.compose.runtime.MutableState

internal class SubmitEntryAction(val existingEntry: FuelEntry?, val onReplace: (Double, Double, Double) -> String?, val onSave: (Double, Double, Double) -> String?, val submitLocked: MutableState<Boolean>, val odoText: MutableState<String>, val selfText: MutableState<String>, val outsideText: MutableState<String>, val correctionMode: MutableState<Boolean>, val error: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        // A locked form ignores taps. Only a failed callback, the clear action or entering
        // correction mode releases it.
        if (submitLocked.value) {
            return
        }
        val odo = odoText.value.toDoubleOrNull()
        // Blank fuel fields count as zero. For example, self "" and outside "20" give 0.0 and
        // 20.0, but a blank ODO fails.
        val self = selfText.value.ifBlank { "0" }.toDoubleOrNull()
        val outside = outsideText.value.ifBlank { "0" }.toDoubleOrNull()
        error.value = when {
            odo == null || odo < 0 -> "走行距離メーターを0以上の数値で入力してください"
            // Outside correction mode, an existing entry sets a floor. With a previous ODO of
            // 1200, entering 1150 is rejected while 1200 passes.
            !correctionMode.value && existingEntry != null && odo < existingEntry.odometer -> "同じ日の追加給油では、ODOは前回確定値以上の最新値を入力してください"
            self == null || self < 0 -> "自社給油量を0以上で入力してください"
            outside == null || outside < 0 -> "外注給油量を0以上で入力してください"
            // Checks run in order and only the first failure is shown. Two zero amounts fail here
            // even though each alone passes.
            self + outside <= 0 -> "自社給油または外注給油の量を入力してください"
            else -> null
        }
        if (error.value == null) {
            submitLocked.value = true
            // The non-null assertions hold because the checks above passed. The callback's
            // returned String becomes the error, with null meaning success.
            error.value = if (correctionMode.value) onReplace(odo!!, self!!, outside!!) else onSave(odo!!, self!!, outside!!)
            if (error.value != null) {
                // On failure the lock is released so the input can be corrected and resubmitted.
                submitLocked.value = false
            }
        }
    }
}
