/*
 * Maps dates onto periods that run from the 16th of one month to the 15th of the next. Each period
 * is keyed by the "yyyy-MM" of the month it starts in. Every key-taking function parses through
 * toYearMonth, so a malformed key throws IllegalStateException, and a month outside 1 to 12 makes
 * YearMonth.of throw.
 */
package com.example.fuelmanager

import java.time.LocalDate
import java.time.YearMonth

object PeriodKey {
    private val regex = Regex("""^(\d{4})-(\d{2})$""")

    fun from(yearMonth: YearMonth): String =
        "%04d-%02d".format(yearMonth.year, yearMonth.monthValue)

    fun toYearMonth(key: String): YearMonth {
        val match = regex.matchEntire(key) ?: error("Invalid period key: $key")
        val year = match.groupValues[1].toInt()
        val month = match.groupValues[2].toInt()
        return YearMonth.of(year, month)
    }

    fun current(today: LocalDate = LocalDate.now()): String =
        forDate(today)

    /**
     * A date on or after the 16th belongs to its own month's period, and earlier dates belong to
     * the previous month's; for example, day 10 of month M gives the key for M-1, while day 16
     * gives the key for M.
     */
    fun forDate(date: LocalDate): String =
        from(
            if (date.dayOfMonth >= 16) {
                YearMonth.from(date)
            } else {
                YearMonth.from(date).minusMonths(1)
            }
        )

    fun startDate(key: String): LocalDate =
        toYearMonth(key).atDay(16)

    fun endDate(key: String): LocalDate =
        toYearMonth(key).plusMonths(1).atDay(15)

    /**
     * Lists day numbers in period order, always 31 entries, whatever the real length of the months
     * involved.
     */
    fun fixedDayNumbers(): List<Int> =
        (16..31).toList() + (1..15).toList()

    fun previous(key: String): String =
        from(toYearMonth(key).minusMonths(1))

    fun next(key: String): String =
        from(toYearMonth(key).plusMonths(1))

    /**
     * The fiscal year starts in April, so keys for January to March count toward the previous
     * year.
     */
    fun fiscalYearFor(key: String): Int {
        val yearMonth = toYearMonth(key)
        return if (yearMonth.monthValue >= 4) yearMonth.year else yearMonth.year - 1
    }

    fun fiscalYearKeys(fiscalYear: Int): List<String> {
        val april = YearMonth.of(fiscalYear, 4)
        // Gives twelve keys, from April of fiscalYear to March of the following year.
        return (0L..11L).map { index -> from(april.plusMonths(index)) }
    }

    fun label(key: String): String {
        val start = startDate(key)
        val end = endDate(key)
        return "%d/%d/16〜%d/%d/15".format(start.year, start.monthValue, end.year, end.monthValue)
    }

    fun shortLabel(key: String): String {
        val start = startDate(key)
        val end = endDate(key)
        return "%d月16日〜%d月15日".format(start.monthValue, end.monthValue)
    }
}
