/*
 * One fuel record keyed by epoch day; totalFuel sums self and outside fuel.
 */
package com.example.fuelmanager

import java.time.LocalDate

data class FuelEntry(
    val id: Long,
    val epochDay: Long,
    val odometer: Double,
    val selfFuel: Double,
    val outsideFuel: Double
) {
    val date: LocalDate get() = LocalDate.ofEpochDay(epochDay)
    val totalFuel: Double get() = selfFuel + outsideFuel
}
