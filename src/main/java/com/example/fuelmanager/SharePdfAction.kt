package com.example.fuelmanager

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class SharePdfAction(
    private val period: PeriodData,
    private val repository: FuelRepository,
    private val profile: Profile,
    private val context: Context,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    /**
     * Focuses the key of the PeriodData passed in, not the live selectedKey state.
     */
    override fun invoke() { sharePdf(repository, profile, context, scope, snackbar, focusPeriodKey = period.key) }
}
