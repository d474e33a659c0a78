/*
 * Checks PrayerTimesCalculator for one fixed place and zone in early March across the custom,
 * astronomical and mosque timetable modes. date fixes 09:00 local time on a chosen day, and clock
 * turns each result back into 24-hour HH:mm in the same zone. Because of this, the checks do not
 * depend on the machine's own time zone.
 */
package com.dorromex.npbywpm.calc

import com.dorromex.npbywpm.data.repository.JuristicMethod
import com.dorromex.npbywpm.data.repository.TimetableMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar
import java.util.TimeZone

class PrayerTimesCalculatorTest {
    private val zone = TimeZone.getTimeZone("Asia/Kolkata")

    /**
     * clear() drops the current time first, so seconds and milliseconds are zero and only the
     * fields set here count.
     */
    private fun date(day: Int) = Calendar.getInstance(zone).apply { clear(); set(2024, Calendar.MARCH, day, 9, 0) }.time

    private fun times(mode: TimetableMode, day: Int = 5, juristic: JuristicMethod = JuristicMethod.HANAFI) =
        PrayerTimesCalculator.calculate(date(day), 26.03556, 89.93303, zone, juristicMethod = juristic, timetableMode = mode)

    private fun clock(millis: Long) = Calendar.getInstance(zone).apply { timeInMillis = millis }
        .let { "%02d:%02d".format(it.get(Calendar.HOUR_OF_DAY), it.get(Calendar.MINUTE)) }

    @Test
    fun customModeTakesTheMosqueSchedule() {
        val t = times(TimetableMode.CUSTOM)
        assertEquals(listOf("04:25", "04:55", "12:30", "13:00", "15:45", "16:00", "17:24", "19:15", "19:45"),
            listOf(t.fajrAdhanMillis, t.fajrSalahMillis, t.dhuhrAdhanMillis, t.dhuhrSalahMillis, t.asrAdhanMillis,
                t.asrSalahMillis, t.maghribAdhanMillis, t.ishaAdhanMillis, t.ishaSalahMillis).map(::clock))
    }

    @Test
    fun astronomicalModeFollowsTheSunWithFixedSalahOffsets() {
        val t = times(TimetableMode.ASTRONOMICAL)
        val order = listOf(t.fajrAdhanMillis, t.sunriseMillis, t.dhuhrAdhanMillis, t.asrAdhanMillis, t.maghribAdhanMillis, t.ishaAdhanMillis)
        // Sorting must leave the list unchanged, so the six events come in their daily order.
        assertEquals(order.sorted(), order)
        // solar noon at this longitude in India's time zone, with early March's equation of time
        assertTrue(clock(t.dhuhrAdhanMillis) in "11:38".."11:46")
        assertEquals(30 * 60_000L, t.fajrSalahMillis - t.fajrAdhanMillis)
        assertEquals(15 * 60_000L, t.asrSalahMillis - t.asrAdhanMillis)
        assertEquals(t.maghribAdhanMillis, t.maghribSalahMillis)
        // Maghrib begins after sunset, which mirrors sunrise about solar noon
        assertTrue(t.maghribAdhanMillis > 2 * t.dhuhrAdhanMillis - t.sunriseMillis)
        // the Hanafi shadow rule puts Asr after the standard one
        assertTrue(t.asrAdhanMillis > times(TimetableMode.ASTRONOMICAL, juristic = JuristicMethod.SHAFI).asrAdhanMillis)
    }

    @Test
    fun mosqueModeRoundsAndHoldsDhuhrAtHalfPastTwelve() {
        val t = times(TimetableMode.MOSQUE)
        // Five-minute rounding is checked on epoch millis, which works because the +05:30 offset
        // is itself a whole number of five-minute steps.
        assertEquals(0L, t.fajrAdhanMillis % (5 * 60_000L))
        assertEquals(30 * 60_000L, t.fajrSalahMillis - t.fajrAdhanMillis)
        assertEquals("12:30", clock(t.dhuhrAdhanMillis))
        assertEquals(0L, t.ishaAdhanMillis % (5 * 60_000L))
        // Mosque mode never places the Isha Adhan closer than 111 minutes after Maghrib.
        assertTrue(t.ishaAdhanMillis >= t.maghribAdhanMillis + 111 * 60_000L)
    }

    @Test
    fun fridayPutsJumahInDhuhrsSlot() {
        // 8 March 2024 is a Friday, 7 March a Thursday
        val friday = times(TimetableMode.CUSTOM, day = 8)
        assertTrue(friday.isFriday)
        // On the Friday dhuhrMillis moves to 12:00 and Jumah's Salah takes 12:30. The Thursday
        // keeps Dhuhr at 12:30, and mosque mode gives the same Friday 12:00.
        assertEquals("12:00", clock(friday.dhuhrMillis))
        assertEquals("12:30", clock(friday.jumahSalahMillis))
        val thursday = times(TimetableMode.CUSTOM, day = 7)
        assertEquals("12:30", clock(thursday.dhuhrMillis))
        assertEquals("12:00", clock(times(TimetableMode.MOSQUE, day = 8).dhuhrMillis))
    }
}
