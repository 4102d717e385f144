package com.example.fuelmanager

import androidx.compose.runtime.MutableIntState

/**
 * The repository reset runs before the version bump, so the reload sees the reset value.
 */
internal class ResetPreviousOdometer(
    private val repository: FuelRepository,
    private val period: PeriodData,
    private val dataVersion: MutableIntState,
) : () -> Unit {
    // Bumping the data version makes the screen reload the repository data.
    override fun invoke() { repository.resetPreviousOdometerToAuto(period.key); dataVersion.intValue++ }
}
