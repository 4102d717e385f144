/*
 * Carries one period's odometer, distance, fuel and efficiency figures; every field except
 * totalFuel may be null.
 */
package com.example.fuelmanager

data class PeriodSummary(
    val previousFinalOdometer: Double?,
    val currentFinalOdometer: Double?,
    val monthlyDistance: Double?,
    val totalFuel: Double,
    val monthlyEfficiency: Double?,
    val targetDifference: Double?
)
