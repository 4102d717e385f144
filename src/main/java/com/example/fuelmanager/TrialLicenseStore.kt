/*
 * Keeps licence state in private SharedPreferences and derives a TrialStatus from it.
 * ensureStarted records the trial start and the 90-day stage on first use, and status calls it
 * before working out expiry from the stored stage. activate tries the trimmed code as the master
 * key, then as the 180-day key, then as an annual code through TrialLicenseVerifier. It writes the
 * new stage, expiry and key, and returns the stage name, or null if the code is rejected. All
 * writes use apply, so later reads in this process see them at once.
 */
package com.example.fuelmanager

import android.content.Context
import java.security.MessageDigest
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.temporal.TemporalAdjusters
import java.util.Locale
import java.util.UUID
import kotlin.math.ceil

class TrialLicenseStore(context: Context) {

    private val prefs = context.getSharedPreferences("fuelmanager_trial", Context.MODE_PRIVATE)

    /**
     * installId runs first so an ID exists from the first start; a stored start of zero or less
     * counts as unset.
     */
    fun ensureStarted(now: Long = System.currentTimeMillis()) {
        installId()
        // 初回のみ試用開始日時を記録する
        if (prefs.getLong(KEY_TRIAL_START, 0L) <= 0L) {
            prefs.edit()
                .putLong(KEY_TRIAL_START, now)
                .putString(KEY_STAGE, STAGE_TRIAL_90)
                .apply()
        }
    }

    fun installId(): String {
        // A missing or blank stored ID is replaced by a new uppercase UUID.
        prefs.getString(KEY_INSTALL_ID, null)?.takeIf { it.isNotBlank() }?.let { return it }
        val generated = UUID.randomUUID().toString().uppercase(Locale.ROOT)
        prefs.edit().putString(KEY_INSTALL_ID, generated).apply()
        return generated
    }

    /**
     * Expiry depends on the stage: master never expires, and the 180-day and annual stages use the
     * stored expiry. The 90-day trial is computed from its start.
     */
    fun status(now: Long = System.currentTimeMillis()): TrialStatus {
        ensureStarted(now)
        val stage = prefs.getString(KEY_STAGE, STAGE_TRIAL_90) ?: STAGE_TRIAL_90
        val activeKey = prefs.getString(KEY_CURRENT_KEY, null)

        if (stage == STAGE_DEVELOPER_MASTER) {
            return TrialStatus(
                stage = stage,
                trialStartEpochMs = prefs.getLong(KEY_TRIAL_START, now),
                expiresAtEpochMs = Long.MAX_VALUE,
                daysRemaining = Int.MAX_VALUE,
                isExpired = false,
                isWarningPeriod = false,
                currentKey = null
            )
        }

        val trialStart = if (stage == STAGE_EXTENDED_180) {
            prefs.getLong(KEY_EXTENSION_START, now)
        } else {
            prefs.getLong(KEY_TRIAL_START, now)
        }

        val expiresAt = if (stage == STAGE_EXTENDED_180) {
            // With no stored expiry, the extension ends 180 days after the extension start.
            prefs.getLong(KEY_EXPIRES_AT, trialStart + Duration.ofDays(180).toMillis())
        } else if (stage == STAGE_ANNUAL) {
            // An annual stage with no stored expiry defaults to now, so it reads as expired.
            prefs.getLong(KEY_EXPIRES_AT, now)
        } else {
            // 90日試用の満了は開始から90日後の月の月末まで
            trialMonthEndExpiry(trialStart)
        }

        val expired = now >= expiresAt
        val daysRemaining = if (expired) {
            0
        } else {
            // Rounds up, so 1 ms left counts as 1 day and 1.5 days as 2; the warning applies at 7
            // days or fewer.
            ceil((expiresAt - now).toDouble() / Duration.ofDays(1).toMillis().toDouble()).toInt()
        }

        return TrialStatus(
            stage = stage,
            trialStartEpochMs = trialStart,
            expiresAtEpochMs = expiresAt,
            daysRemaining = daysRemaining,
            isExpired = expired,
            isWarningPeriod = !expired && daysRemaining <= TRIAL_WARNING_DAYS,
            currentKey = activeKey
        )
    }

    fun activate(codeRaw: String, now: Long = System.currentTimeMillis()): String? {
        val code = codeRaw.trim()
        if (code.isBlank()) return null

        // 開発者マスタキー判定
        if (sha256(code) == MASTER_KEY_HASH) {
            // Master activation clears any stored expiry and stores a placeholder rather than the
            // code as the current key.
            prefs.edit()
                .putString(KEY_STAGE, STAGE_DEVELOPER_MASTER)
                .remove(KEY_EXPIRES_AT)
                .putString(KEY_CURRENT_KEY, "[Developer Master Active]")
                .putLong(KEY_ACTIVATED_AT, now)
                .apply()
            return STAGE_DEVELOPER_MASTER
        }

        // The stage is never changed on expiry, so an expired 90-day trial can still take the
        // 180-day key.
        val current = status(now)

        // 延長180日ライセンス判定（90日試用中のみ）
        if (sha256(code) == EXTENSION_180_KEY_HASH && current.stage == STAGE_TRIAL_90) {
            // The extension runs 180 days from activation, not from the trial start.
            val newExpiresAt = now + Duration.ofDays(180).toMillis()
            prefs.edit()
                .putString(KEY_STAGE, STAGE_EXTENDED_180)
                .putLong(KEY_EXTENSION_START, now)
                .putLong(KEY_EXPIRES_AT, newExpiresAt)
                .putString(KEY_CURRENT_KEY, code)
                .putLong(KEY_ACTIVATED_AT, now)
                .apply()
            return STAGE_EXTENDED_180
        }

        // 1年間ライセンス判定
        val expiry = TrialLicenseVerifier.verifyAnnualCode(code) ?: return null
        // The verified date is inclusive, so expiry is the last millisecond of that date in UTC:
        // 00:00 UTC the next day, minus 1 ms.
        val newExpiresAt = expiry.plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() - 1L
        if (newExpiresAt <= now) return null

        val existingAnnualExpiry = prefs.getLong(KEY_EXPIRES_AT, 0L)
        // An annual renewal must end later than the stored expiry; from any other stage, every
        // future annual code is accepted.
        if (current.stage == STAGE_ANNUAL && newExpiresAt <= existingAnnualExpiry) {
            return null
        }

        prefs.edit()
            .putString(KEY_STAGE, STAGE_ANNUAL)
            .putLong(KEY_EXPIRES_AT, newExpiresAt)
            .putString(KEY_CURRENT_KEY, code)
            .putLong(KEY_ACTIVATED_AT, now)
            .apply()
        return STAGE_ANNUAL
    }

    // 開始から90日後の日付が属する月の翌月1日0時（月末の終わり）を算出
    private fun trialMonthEndExpiry(startEpochMs: Long): Long {
        val zone = ZoneId.systemDefault()
        val start = Instant.ofEpochMilli(startEpochMs).atZone(zone).toLocalDate()
        // Runs to the end of the month containing start+90 days; if that day is the 10th, expiry
        // is 00:00 local time on the 1st of the next month.
        val expiryDate = start.plusDays(90)
            .with(TemporalAdjusters.lastDayOfMonth())
            .plusDays(1)
        return expiryDate.atStartOfDay(zone).toInstant().toEpochMilli()
    }

    fun activatedAtEpochMs(): Long = prefs.getLong(KEY_ACTIVATED_AT, 0L)

    fun currentKeyForDisplay(): String? = prefs.getString(KEY_CURRENT_KEY, null)

    /**
     * Lowercase hex, two digits per byte, to match the stored hash constants.
     */
    private fun sha256(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }

    companion object {
        private const val KEY_INSTALL_ID = "install_id"
        private const val KEY_TRIAL_START = "trial_start_epoch_ms"
        private const val KEY_STAGE = "license_stage"
        private const val KEY_CURRENT_KEY = "current_license_key"
        private const val KEY_ACTIVATED_AT = "activated_at_epoch_ms"
        private const val KEY_EXTENSION_START = "extension_start_epoch_ms"
        private const val KEY_EXPIRES_AT = "license_expires_at_epoch_ms"

        private const val STAGE_TRIAL_90 = "TRIAL_90"
        private const val STAGE_EXTENDED_180 = "EXTENDED_180"
        private const val STAGE_ANNUAL = "ANNUAL"
        private const val STAGE_DEVELOPER_MASTER = "DEVELOPER_MASTER"

        private const val TRIAL_WARNING_DAYS = 7

        private const val MASTER_KEY_HASH = "650b118942023f5dbf7f38dd8bf7b119f0da64c16493aeac68bc53a8985f6a41"
        private const val EXTENSION_180_KEY_HASH = "0018b155ac3ceda3d1b1fa8a37a6010776cff2daef2e65d108db1f6ce72e2ebf"
    }
}
