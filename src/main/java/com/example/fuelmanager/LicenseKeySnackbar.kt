/*
 * Suspends while the given snackbar host shows a fixed license-key confirmation message.
 */
package com.example.fuelmanager

import androidx.compose.material3.SnackbarHostState

internal suspend fun showLicenseKeySnackbar(snackbar: SnackbarHostState) {
    snackbar.showSnackbar("ライセンスキーを確認しました")
}
