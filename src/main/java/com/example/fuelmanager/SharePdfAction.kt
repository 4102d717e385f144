/*
 * Builds PDF share actions around sharePdf, which takes the repository before the profile, unlike
 * shareData; context, scope and snackbar pass through unchanged. SharePdfAction focuses on its
 * period's key, and QuickKeySharePdfAction works from a fixed quick key.
 */
package com.example.fuelmanager

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class SharePdfAction(
    private val period: PeriodData,
    private val repository: FuelRepository,
    private val profile: Profile,
    private val context: Context,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() { sharePdf(repository, profile, context, scope, snackbar, focusPeriodKey = period.key) }
}

internal class QuickKeySharePdfAction(
    private val quickKey: String,
    private val selectedKey: MutableState<String>,
    private val repository: FuelRepository,
    private val profile: Profile,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        // The quick key becomes the selected key before sharePdf runs with that same key.
        selectedKey.value = quickKey
        sharePdf(repository, profile, context, coroutineScope, snackbarHostState, quickKey)
    }
}
