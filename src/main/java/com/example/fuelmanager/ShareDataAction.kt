package com.example.fuelmanager

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class ShareDataAction(
    private val period: PeriodData,
    private val profile: Profile,
    private val repository: FuelRepository,
    private val context: Context,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    /**
     * shareData takes profile before repository, the reverse of sharePdf; keep this argument
     * order.
     */
    override fun invoke() { shareData(profile, repository, context, scope, snackbar, focusPeriodKey = period.key) }
}
