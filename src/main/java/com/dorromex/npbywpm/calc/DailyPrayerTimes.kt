package com.dorromex.npbywpm.calc

import java.util.Date

/**
 * Represents the calculated prayer times for a single day.
 * Time values are in milliseconds.
 */
data class DailyPrayerTimes(
    val date: Date,
    val fajrMillis: Long,
    val sunriseMillis: Long,
    val dhuhrMillis: Long,
    val asrMillis: Long,
    val maghribMillis: Long,
    val ishaMillis: Long,

    // Night timings
    val midnightMillis: Long,
    val tahajjudMillis: Long,

    // Fajr timings
    val fajrAdhanMillis: Long = fajrMillis,
    val fajrSalahMillis: Long = fajrMillis,

    // Dhuhr timings
    val dhuhrAdhanMillis: Long = dhuhrMillis,
    val dhuhrSalahMillis: Long = dhuhrMillis,

    // Asr timings
    val asrAdhanMillis: Long = asrMillis,
    val asrSalahMillis: Long = asrMillis,

    // Maghrib timings
    val maghribAdhanMillis: Long = maghribMillis,
    val maghribSalahMillis: Long = maghribMillis,

    // Isha timings
    val ishaAdhanMillis: Long = ishaMillis,
    val ishaSalahMillis: Long = ishaMillis,

    // Friday timings, defaulting to Dhuhr
    val isFriday: Boolean = false,
    val jumahAdhanMillis: Long = dhuhrMillis,
    val jumahSalahMillis: Long = dhuhrMillis
)
