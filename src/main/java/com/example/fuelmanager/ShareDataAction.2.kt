package com.example.fuelmanager

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class ShareDataAction(
    private val quickKey: String,
    private val selectedKey: MutableState<String>,
    private val profile: Profile,
    private val repository: FuelRepository,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        // Set before sharing, so the selection already points at quickKey even if sharing fails.
        selectedKey.value = quickKey
        shareData(profile, repository, context, coroutineScope, snackbarHostState, quickKey)
    }
}
