/*
 * Checks the rules beneath the tabs directly, without the UI. These are ODO order against earlier,
 * later and previous-period records, and the automatic previous ODO against a manual one. The
 * tests also check which FuelMath values come out null, and the trial's end and warning days. The
 * rest cover refusal of a forged annual code and import behaviour for ids, malformed text and
 * numbers that cannot be saved. Each test builds a repository on the application context and uses
 * a fixed period key with a day inside it.
 */
package com.example.fuelmanager

import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The rules that the tabs rest on: the repository's ODO order, FuelMath, the trial clock, import. */
@RunWith(AndroidJUnit4::class)
class RulesTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val repository = FuelRepository(context)
    private val key = "2025-04"
    private val day = LocalDate.of(2025, 4, 20)

    @Test
    fun odometerOrderIsCheckedAgainstEarlierLaterAndPreviousPeriodRecords() {
        repository.confirmEntryForDate(key, day, 10000.0, 20.0, 0.0)
        repository.confirmEntryForDate(key, day.plusDays(10), 10500.0, 20.0, 0.0)
        // 9990 falls between 10000 and 10500 but is below the earlier record, so confirm throws
        // IllegalStateException carrying the message.
        val below = assertThrows(IllegalStateException::class.java) { repository.confirmEntryForDate(key, day.plusDays(5), 9990.0, 10.0, 0.0) }
        assertEquals("ODOが前の給油記録（10000 km）より小さくなっています", below.message)
        // upsert applies the same check: 10600 is above the later 10500.
        val above = assertThrows(IllegalStateException::class.java) { repository.upsertEntryForDate(key, day.plusDays(5), 10600.0, 10.0, 0.0) }
        assertEquals("ODOが後の給油記録（10500 km）より大きくなっています", above.message)

        // The previous period's last record bounds the first day of the next one.
        val next = PeriodKey.next(key)
        // On the next period's first day, 10400 is below the previous period's 10500 while 10700
        // passes; odometerValidationError returns the message or null instead of throwing.
        assertEquals("ODOが前の給油記録（10500 km）より小さくなっています", repository.odometerValidationError(next, PeriodKey.startDate(next), 10400.0))
        assertNull(repository.odometerValidationError(next, PeriodKey.startDate(next), 10700.0))
    }

    @Test
    fun automaticPreviousOdoFollowsThePreviousPeriodButNeverOverwritesAManualOne() {
        val next = PeriodKey.next(key)
        // Before any record the next period's automatic value is null; it then follows the latest
        // record, 10300.
        assertNull(repository.getPeriod(next).previousFinalOdometer)
        repository.confirmEntryForDate(key, day, 10000.0, 20.0, 0.0)
        repository.confirmEntryForDate(key, day.plusDays(3), 10300.0, 20.0, 0.0)
        assertEquals(10300.0, repository.getPeriod(next).previousFinalOdometer!!, 0.0)

        repository.setPreviousOdometer(next, 9000.0)
        repository.confirmEntryForDate(key, day.plusDays(6), 10400.0, 20.0, 0.0)
        // A manual 9000 stays even after a later 10400 is recorded, and resetting to automatic
        // picks up 10400.
        assertEquals(9000.0, repository.getPeriod(next).previousFinalOdometer!!, 0.0)
        repository.resetPreviousOdometerToAuto(next)
        assertEquals(10400.0, repository.getPeriod(next).previousFinalOdometer!!, 0.0)
    }

    @Test
    fun fuelMathLeavesWhatItCannotComputeNull() {
        val first = FuelEntry(1, day.toEpochDay(), 10000.0, 20.0, 0.0)
        val lower = FuelEntry(2, day.plusDays(1).toEpochDay(), 9900.0, 20.0, 0.0)
        // Without a previous ODO the first row has no distance, and 9900 after 10000 gives neither
        // distance nor efficiency.
        val noPrevious = FuelMath.rows(PeriodData(key, entries = listOf(first, lower)), 10.0)
        assertNull(noPrevious[0].distance)
        assertNull(noPrevious[1].distance)
        assertNull(noPrevious[1].efficiency)
        // 9700 to 10000 is 300 km over 20 litres, giving 15.0, while a target of 0 leaves the
        // difference null.
        val noTarget = FuelMath.rows(PeriodData(key, 9700.0, entries = listOf(first)), 0.0).single()
        assertEquals(15.0, noTarget.efficiency!!, 0.0)
        assertNull(noTarget.targetDifference)
        // The previous ODO 10100 lies above the only entry's 10000, so monthly distance and
        // efficiency are null, while total fuel is still 20.
        val summary = FuelMath.summary(PeriodData(key, 10100.0, entries = listOf(first)), 10.0)
        assertNull(summary.monthlyDistance)
        assertNull(summary.monthlyEfficiency)
        assertEquals(20.0, summary.totalFuel, 0.0)
    }

    @Test
    fun theTrialEndsAtTheEndOfTheMonth90DaysOnWithAWeekOfWarning() {
        val zone = ZoneId.systemDefault()
        // Started mid-month, 90 days on falls in a later month, and the expiry is that month's
        // end, the next month's first midnight.
        val start = LocalDate.of(2024, 1, 10).atStartOfDay(zone).toInstant().toEpochMilli()
        val store = TrialLicenseStore(context)
        store.ensureStarted(start)
        val end = LocalDate.of(2024, 5, 1).atStartOfDay(zone).toInstant().toEpochMilli()
        assertEquals(end, store.status(start).expiresAtEpochMs)
        // Warning begins exactly seven days before the end: off at eight days, on at seven with 7
        // days left.
        assertFalse(store.status(end - 8 * TrialPolicy.DAY_MS).isWarningPeriod)
        val warned = store.status(end - 7 * TrialPolicy.DAY_MS)
        assertTrue(warned.isWarningPeriod)
        assertEquals(7, warned.daysRemaining)
        // One millisecond before the end the trial is live with 1 day left, so remaining days
        // round up; at the end it is expired with 0 days and no warning.
        assertFalse(store.status(end - 1).isExpired)
        assertEquals(1, store.status(end - 1).daysRemaining)
        val expired = store.status(end)
        assertTrue(expired.isExpired)
        assertEquals(0, expired.daysRemaining)
        assertFalse(expired.isWarningPeriod)
    }

    @Test
    fun aForgedAnnualCodeIsRefused() {
        val flags = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        val payload = Base64.encodeToString("""{"v":2,"lic":"annual","until":"2099-12-31"}""".toByteArray(), flags)
        // A well-formed payload with a made-up 256-byte signature; both the verifier and
        // activation must return null and leave the trial stage unchanged.
        val forged = "FM2.$payload.${Base64.encodeToString(ByteArray(256) { 7 }, flags)}"
        assertNull(TrialLicenseVerifier.verifyAnnualCode(forged))
        val store = TrialLicenseStore(context)
        assertNull(store.activate(forged))
        assertEquals("TRIAL_90", store.status().stage)
    }

    @Test
    fun importKeepsNewIdsAboveLoadedOnesAndMalformedTextChangesNothing() {
        // A loaded id ten times the current milliseconds; an entry added after import must still
        // get a larger id.
        val loadedId = System.currentTimeMillis() * 10
        repository.importJson("""{"profile":{"office":"東京"},"periods":{"$key":{"entries":[{"id":$loadedId,"epochDay":${day.toEpochDay()},"odometer":10000.0,"selfFuel":20.0}]}}}""")
        assertTrue(repository.addEntry(key, day.plusDays(1), 10100.0, 10.0, 0.0).id > loadedId)

        val before = repository.exportJson()
        // Malformed text throws JSONException, and both the in-memory export and a fresh
        // repository show nothing changed.
        assertThrows(org.json.JSONException::class.java) { repository.importJson("{not json") }
        assertEquals(before, repository.exportJson())
        assertEquals("東京", FuelRepository(context).getProfile().office)
    }

    @Test
    fun importSkipsNumbersThatCannotBeSavedSoLaterSavesStillPersist() {
        // One value is an empty string where a number belongs, and one entry has no odometer.
        // Import drops both and keeps the 10000 entry. A later profile save must still reach
        // storage, as a fresh repository shows.
        repository.importJson("""{"periods":{"$key":{"previousFinalOdometer":"","previousOdoManual":true,"entries":[{"id":1,"epochDay":${day.toEpochDay()},"selfFuel":20.0},{"id":2,"epochDay":${day.plusDays(1).toEpochDay()},"odometer":10000.0,"selfFuel":10.0}]}}}""")
        repository.updateProfile(Profile(office = "東京"))

        val reloaded = FuelRepository(context)
        assertEquals("東京", reloaded.getProfile().office)
        assertEquals(listOf(10000.0), reloaded.getPeriod(key).entries.map { it.odometer })
        assertNull(reloaded.getPeriod(key).previousFinalOdometer)
    }
}
