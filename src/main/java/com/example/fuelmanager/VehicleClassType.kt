/*
 * Defines stored vehicle-class codes, their Japanese display labels, and a check for valid codes.
 */
package com.example.fuelmanager

object VehicleClassType {
    const val LARGE = "large"     // 大型車
    const val FOUR_TON = "4t"      // 4t車

    /**
     * Any unknown code, including empty, gets the "not set" label.
     */
    fun label(value: String): String = when (value) {
        FOUR_TON -> "4t車"
        LARGE -> "大型車"
        else -> "未設定"
    }

    /**
     * Accepts only these two exact codes.
     */
    fun isValid(value: String): Boolean = value == LARGE || value == FOUR_TON
}
