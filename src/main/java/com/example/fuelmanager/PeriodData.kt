/*
 * Holds one period's fuel entries with an optional odometer reading carried over.
 */
package com.example.fuelmanager

data class PeriodData(
    val key: String,
    val previousFinalOdometer: Double? = null,
    val previousOdoManual: Boolean = false,
    val entries: List<FuelEntry> = emptyList()
)
