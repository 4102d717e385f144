package com.example.fuelmanager

data class TrialStatus(
    val stage: String,
    val startedAtEpochMs: Long,
    val expiresAtEpochMs: Long,
    val remainingDays: Int,
    val expired: Boolean,
    val warning: Boolean,
    val currentKey: String?
) {
    /**
     * True only when stage is exactly "DEVELOPER_MASTER"; the comparison is case-sensitive.
     */
    val developerMaster: Boolean get() = stage == "DEVELOPER_MASTER"
}
