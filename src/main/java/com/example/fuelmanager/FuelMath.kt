/*
 * Computes distance and fuel efficiency for each entry and for the whole period, sorting entries
 * by day and then by id. Readings chain from previousFinalOdometer through each entry in turn, and
 * a drop gives a null distance rather than a negative one.
 */
package com.example.fuelmanager

import java.time.LocalDate
import kotlin.math.abs

object FuelMath {
    data class OdometerBounds(
        val previous: Double?,
        val next: Double?
    )

    fun orderedEntries(period: PeriodData): List<FuelEntry> =
        period.entries.sortedWith(compareBy({ it.epochDay }, { it.id }))

    /**
     * Drops every entry on the date itself and the ignored id, so an edited entry never bounds
     * itself. Ties within a day are broken by id.
     */
    fun odometerBounds(period: PeriodData, date: LocalDate, ignoreEntryId: Long? = null): OdometerBounds {
        val epochDay = date.toEpochDay()
        val scoped = period.entries.filter { entry ->
            (ignoreEntryId == null || entry.id != ignoreEntryId) && entry.epochDay != epochDay
        }
        val before = scoped
            .filter { it.epochDay < epochDay }
            .maxWithOrNull(compareBy<FuelEntry>({ it.epochDay }, { it.id }))
        // With no earlier entry, the carried-in final odometer is the lower bound from the
        // period's start date onward; earlier dates get no lower bound.
        val previous = before?.odometer ?: run {
            val periodStart = PeriodKey.startDate(period.key).toEpochDay()
            if (epochDay >= periodStart) period.previousFinalOdometer else null
        }
        val after = scoped
            .filter { it.epochDay > epochDay }
            .minWithOrNull(compareBy<FuelEntry>({ it.epochDay }, { it.id }))
        return OdometerBounds(previous = previous, next = after?.odometer)
    }

    fun mergeSameDay(existing: FuelEntry, latestOdometer: Double, addedSelfFuel: Double, addedOutsideFuel: Double): FuelEntry {
        // The odometer may stay equal but never drop, and fuel adds up, so 10 self plus 5 gives
        // 15.
        require(latestOdometer >= existing.odometer) { "Latest same-day odometer must not be lower than the already confirmed odometer" }
        return existing.copy(
            odometer = latestOdometer,
            selfFuel = existing.selfFuel + addedSelfFuel,
            outsideFuel = existing.outsideFuel + addedOutsideFuel
        )
    }

    fun rows(period: PeriodData, targetEfficiency: Double): List<ComputedFuelRow> {
        var previous = period.previousFinalOdometer
        return orderedEntries(period).map { entry ->
            val distance = previous?.let { entry.odometer - it }?.takeIf { it >= 0.0 }
            val efficiency = distance?.takeIf { entry.totalFuel > 0.0 }?.div(entry.totalFuel)
            val difference = efficiency?.takeIf { targetEfficiency > 0.0 }?.minus(targetEfficiency)
            // Advances even when distance was null, so the next row measures from this entry.
            previous = entry.odometer
            ComputedFuelRow(entry, distance, efficiency, difference)
        }
    }

    fun summary(period: PeriodData, targetEfficiency: Double): PeriodSummary {
        val ordered = orderedEntries(period)
        val final = ordered.lastOrNull()?.odometer
        val previous = period.previousFinalOdometer
        // Uses only the baseline and the last odometer, not the sum of the row distances.
        val distance = if (previous != null && final != null) (final - previous).takeIf { it >= 0.0 } else null
        val totalFuel = ordered.sumOf { it.totalFuel }
        val efficiency = distance?.takeIf { totalFuel > 0.0 }?.div(totalFuel)
        return PeriodSummary(
            previous,
            final,
            distance,
            totalFuel,
            efficiency,
            efficiency?.takeIf { targetEfficiency > 0.0 }?.minus(targetEfficiency)
        )
    }

    /**
     * Two nulls count as equal; one null never equals a number.
     */
    fun nearlyEqual(a: Double?, b: Double?, epsilon: Double = 0.000000001): Boolean =
        if (a == null || b == null) a == b else abs(a - b) <= epsilon
}
