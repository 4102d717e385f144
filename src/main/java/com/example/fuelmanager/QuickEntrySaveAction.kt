/*
 * Decides what a press on the quick entry card's save button does. A locked form becomes a
 * correction before any text is read. Otherwise bad text becomes a rejection carrying the message
 * of the first rule it breaks, and good text yields the parsed numbers for a further save. The
 * function reads only its arguments, so the caller supplies the day's saved entry, the mode and
 * the lock state, then acts on the result.
 */
package com.example.fuelmanager

/**
 * What the quick entry card's save button does with the typed text.
 */
internal sealed interface QuickEntrySaveAction {
    data class Reject(val message: String) : QuickEntrySaveAction
    data object StartCorrection : QuickEntrySaveAction
    data class SaveAdditional(val odometer: Double, val selfFuel: Double, val outsideFuel: Double) : QuickEntrySaveAction
}

/**
 * The rules and messages of SubmitEntryAction. A locked form saves nothing again: as there, the
 * way on from a settled save is correction.
 */
internal fun quickEntrySaveAction(
    existingEntry: FuelEntry?,
    correctionMode: Boolean,
    odometerText: String,
    selfFuelText: String,
    outsideFuelText: String,
    isSubmitLocked: Boolean,
): QuickEntrySaveAction {
    // Checked before parsing, so even empty fields start a correction while the form is locked.
    if (isSubmitLocked) return QuickEntrySaveAction.StartCorrection
    val odo = odometerText.toDoubleOrNull()
    // A blank fuel field counts as 0, but both being zero is rejected below.
    val self = selfFuelText.ifBlank { "0" }.toDoubleOrNull()
    val outside = outsideFuelText.ifBlank { "0" }.toDoubleOrNull()
    // Rules are tried in order and the first that fails gives the message, e.g. an empty ODO with
    // self fuel -1 reports only the odometer.
    val message = when {
        odo == null || odo < 0 -> "走行距離メーターを0以上の数値で入力してください"
        // A further fill on the same day must not lower the odometer; a correction may.
        !correctionMode && existingEntry != null && odo < existingEntry.odometer -> "同じ日の追加給油では、ODOは前回確定値以上の最新値を入力してください"
        self == null || self < 0 -> "自社給油量を0以上で入力してください"
        outside == null || outside < 0 -> "外注給油量を0以上で入力してください"
        self + outside <= 0 -> "自社給油または外注給油の量を入力してください"
        else -> return QuickEntrySaveAction.SaveAdditional(odo, self, outside)
    }
    return QuickEntrySaveAction.Reject(message)
}

internal fun quickEntrySaveButtonLabel(correctionMode: Boolean): String = if (correctionMode) "上書き保存" else "確定"
