package com.example.fuelmanager

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class SharePdfAction(
    private val quickKey: String,
    private val selectedKey: MutableState<String>,
    private val repository: FuelRepository,
    private val profile: Profile,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        // Set before sharing, so the selection already points at quickKey even if sharing fails.
        selectedKey.value = quickKey
        sharePdf(repository, profile, context, coroutineScope, snackbarHostState, quickKey)
    }
}
