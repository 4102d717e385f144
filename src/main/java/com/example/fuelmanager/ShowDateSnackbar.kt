/*
 * Suspends while a snackbar confirms the quick date, written as month/day with no zero padding.
 */
package com.example.fuelmanager

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal suspend fun showDateSnackbar(snackbar: SnackbarHostState, hadSameDay: Boolean, quickDate: MutableState<LocalDate>) {
    // A same-day entry gets the longer message saying fuel amounts were summed and the odometer
    // set to the newest value; March 5 shows as 3/5.
    val message = if (hadSameDay) {
        "${quickDate.value.monthValue}/${quickDate.value.dayOfMonth} を追加確定：給油量を合算し、ODOを最新値に更新しました"
    } else {
        "${quickDate.value.monthValue}/${quickDate.value.dayOfMonth} を確定しました"
    }
    snackbar.showSnackbar(message)
}
