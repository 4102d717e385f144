package com.example.fuelmanager

import java.util.Locale

/** Whole values without decimals (12345.0 gives "12345"), others with one; null gives "－". */
internal fun fmtOdo(value: Double?): String = value?.let {
    if (kotlin.math.abs(it - it.toLong()) < 0.000001) it.toLong().toString() else String.format(Locale.JAPAN, "%.1f", it)
} ?: "－"

internal fun fmt1(value: Double): String = String.format(Locale.JAPAN, "%.1f", value)

internal fun fmt2(value: Double?): String = value?.let { String.format(Locale.JAPAN, "%.2f", it) } ?: "－"

/** The sign is always printed, so 0.5 gives "+0.50". */
internal fun fmtSigned(value: Double?): String = value?.let { String.format(Locale.JAPAN, "%+.2f", it) } ?: "－"

/** The number as it can be typed again: 20.0 gives "20", 20.5 gives "20.5". */
internal fun fmtPlain(value: Double): String = value.toBigDecimal().stripTrailingZeros().toPlainString()
