package com.example.fuelmanager

object TrialPolicy {
    const val TRIAL_DAYS = 90
    const val EXTENSION_DAYS = 180
    const val WARNING_DAYS = 7

    /**
     * Long arithmetic keeps day products from overflowing Int: 90 * DAY_MS = 7,776,000,000 ms.
     */
    const val DAY_MS = 24L * 60L * 60L * 1000L

    // Only SHA-256 hashes of the keys are stored here.
    const val MASTER_KEY_SHA256 = "6500b01d9b1c5b78cfe08c3fc8795ce6618744233e2f5f3f3755a44e1f4c34f8"
    const val EXTENSION_KEY_SHA256 = "0018b155ac3ceda3d1b1fa8a37a6010776cff2daef2e65d108db1f6ce72e2ebf"
}
