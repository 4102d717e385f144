/*
 * Holds vehicle and driver settings; every field defaults to empty text or zero.
 */
package com.example.fuelmanager

data class Profile(
    val vehicleNumber: String = "",
    val driverName: String = "",
    val targetEfficiency: Double = 0.0,
    val office: String = "",
    val vehicleClass: String = ""
)
