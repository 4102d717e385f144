/*
 * Holds a snapshot of trial state: stage, time bounds, remaining days, flags and the current key.
 */
package com.example.fuelmanager

data class TrialStatus(
    val stage: String,
    val trialStartEpochMs: Long,
    val expiresAtEpochMs: Long,
    val daysRemaining: Int,
    val isExpired: Boolean,
    val isWarningPeriod: Boolean,
    val currentKey: String?
) {
    /**
     * Exact, case-sensitive match against one stage string.
     */
    val developerMaster: Boolean get() = stage == "DEVELOPER_MASTER"
}
