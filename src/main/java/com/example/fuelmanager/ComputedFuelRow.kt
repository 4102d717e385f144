/*
 * Pairs an entry with its distance, efficiency and gap from target; each is null when it can't be
 * computed.
 */
package com.example.fuelmanager

data class ComputedFuelRow(
    val entry: FuelEntry,
    val distance: Double?,
    val efficiency: Double?,
    val targetDifference: Double?
)
