/*
 * Builds share actions around shareData, passing along the profile, repository, context, coroutine
 * scope and snackbar each was built with. ShareDataAction focuses the share on its period's key,
 * while QuickKeyShareDataAction works from a fixed quick key.
 */
package com.example.fuelmanager

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ShareDataAction(
    private val period: PeriodData,
    private val profile: Profile,
    private val repository: FuelRepository,
    private val context: Context,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() { shareData(profile, repository, context, scope, snackbar, focusPeriodKey = period.key) }
}

internal class QuickKeyShareDataAction(
    private val quickKey: String,
    private val selectedKey: MutableState<String>,
    private val profile: Profile,
    private val repository: FuelRepository,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        // Setting the selection first keeps the selected key equal to the key then handed to
        // shareData.
        selectedKey.value = quickKey
        shareData(profile, repository, context, coroutineScope, snackbarHostState, quickKey)
    }
}
