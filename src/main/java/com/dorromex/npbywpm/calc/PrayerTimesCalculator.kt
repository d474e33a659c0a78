/*
 * Computes one day's prayer times for a location. calculate reads the date in the given time zone,
 * converts it to a Julian day, derives the sun's declination and equation of time, and finds local
 * solar noon; hourAngle then offsets noon to the altitude of each event. Fractional hours become
 * epoch millis on that same calendar day through hoursToMillis, while schedule strings go through
 * parseTimeToMillis. timetableMode picks which set fills the Adhan and Salah arguments of the
 * returned DailyPrayerTimes. The helpers share no state, and each clones the base calendar before
 * setting fields.
 */
package com.dorromex.npbywpm.calc

import com.dorromex.npbywpm.data.repository.CalculationMethod
import com.dorromex.npbywpm.data.repository.JuristicMethod
import com.dorromex.npbywpm.data.repository.MosquePrayerSchedule
import com.dorromex.npbywpm.data.repository.TimetableMode
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.tan

/**
 * Daily prayer times from the sun's position, in one of three timetable modes:
 * - CUSTOM: Adhan and Salah times taken from the mosque schedule
 * - ASTRONOMICAL: computed times, Salah at a fixed offset after Adhan
 * - MOSQUE (and any other mode): computed times adjusted to mosque rules
 */
object PrayerTimesCalculator {

    /**
     * Every kotlin.math trig call here takes radians, so angles are converted at each use.
     */
    private fun d2r(d: Double): Double = d * PI / 180.0
    private fun r2d(r: Double): Double = r * 180.0 / PI

    /**
     * toInt truncates toward zero, so a negative input stays negative after the subtraction and is
     * then lifted by 360: -30 gives 330, and 725 gives 5. The result is in [0, 360).
     */
    private fun fixAngle(a: Double): Double {
        var x = a - 360.0 * (a / 360.0).toInt()
        if (x < 0) x += 360.0
        return x
    }

    /**
     * Same wrap into [0, 24) for hours: 25.5 gives 1.5, and -1 gives 23.
     */
    private fun fixHours(h: Double): Double {
        var x = h - 24.0 * (h / 24.0).toInt()
        if (x < 0) x += 24.0
        return x
    }

    /**
     * Month is 1-based. January and February are counted as months 13 and 14 of the previous year.
     * Example 2000-01-01: y=1999, m=13, a=19, b=-13, so 2452653 + 428 + 1 - 13 - 1524.5 =
     * 2451544.5. Results always end in .5.
     */
    private fun julianDay(year: Int, month: Int, day: Int): Double {
        var y = year
        var m = month
        if (m <= 2) {
            y -= 1
            m += 12
        }
        val a = (y / 100.0).toInt()
        val b = 2 - a + (a / 4.0).toInt()
        val jd =
            (365.25 * (y + 4716)).toInt() + (30.6001 * (m + 1)).toInt() + day + b - 1524.5
        return jd
    }

    /**
     * Hour angle (degrees) at which the sun reaches altitude [altDeg].
     */
    private fun hourAngle(latDeg: Double, declDeg: Double, altDeg: Double): Double {
        // Cosine of the hour angle at which a body of declination declDeg reaches altitude altDeg,
        // seen from latitude latDeg.
        val v = (sin(d2r(altDeg)) - sin(d2r(latDeg)) * sin(d2r(declDeg))) / (cos(d2r(latDeg)) * cos(d2r(declDeg)))
        // When the sun never reaches the altitude on that day, |v| exceeds 1 and acos would give
        // NaN. Clamping returns 0 or 180 degrees instead, so the event falls on noon or 12 hours
        // from it.
        val vc = v.coerceIn(-1.0, 1.0)
        return r2d(acos(vc))
    }

    /**
     * The hour is wrapped first, so values past 24 or below 0 land on baseCal's own date, not the
     * next or previous day. Example: 5.7583 gives hour 5, minf 45.498, minute 45, second 29.
     */
    private fun hoursToMillis(baseCal: Calendar, hoursFraction: Double): Long {
        val h = fixHours(hoursFraction)
        val c = baseCal.clone() as Calendar
        val hour = h.toInt()
        val minf = (h - hour) * 60.0
        val minute = minf.toInt()
        val second = ((minf - minute) * 60.0).toInt()
        c.set(Calendar.HOUR_OF_DAY, hour)
        c.set(Calendar.MINUTE, minute.coerceIn(0, 59))
        // Seconds are truncated, not rounded.
        c.set(Calendar.SECOND, second.coerceIn(0, 59))
        c.set(Calendar.MILLISECOND, 0)
        return c.timeInMillis
    }

    /**
     * Parses "h:mm" with an optional AM/PM marker in any case onto baseCal's date. "7:05 pm" gives
     * 19:05, and "12:15 AM" gives 00:15. Without a marker the hour is read as 24-hour. A bad hour
     * defaults to 12 and a bad minute to 0. Parts after the second colon are ignored.
     */
    fun parseTimeToMillis(baseCal: Calendar, timeStr: String): Long {
        val trimmed = timeStr.trim()
        val upper = trimmed.uppercase(Locale.US)
        // The markers are found anywhere in the string, not only at the end.
        val isPm = upper.contains("PM")
        val isAm = upper.contains("AM")
        val timeOnly = upper.replace("AM", "").replace("PM", "").trim()
        val parts = timeOnly.split(":")
        if (parts.size >= 2) {
            var hour = parts[0].toIntOrNull() ?: 12
            val minute = parts[1].toIntOrNull() ?: 0
            when {
                // "12:xx PM" stays at hour 12, which is noon.
                isPm && hour < 12 -> hour += 12
                !isPm && isAm && hour == 12 -> hour = 0
            }
            val cal = baseCal.clone() as Calendar
            cal.set(Calendar.HOUR_OF_DAY, hour)
            cal.set(Calendar.MINUTE, minute.coerceIn(0, 59))
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            return cal.timeInMillis
        }
        // Input with no colon yields baseCal's instant unchanged.
        return baseCal.timeInMillis
    }

    /**
     * Rounds to the nearest multiple of minutes counted from the epoch, with halves going up. With
     * 5, 12:07:30 becomes 12:10 and 12:07:29 becomes 12:05.
     */
    fun roundToNearestMinutes(millis: Long, minutes: Int): Long {
        val interval = minutes * 60 * 1000L
        return Math.round(millis.toDouble() / interval) * interval
    }

    /** Truncates to the start of the minute. */
    fun floorToMinute(millis: Long): Long = (millis / 60_000L) * 60_000L

    /**
     * Every branch passes the DailyPrayerTimes arguments in the same positional order. Sunrise,
     * midnight and last third are computed once and shared by all modes.
     */
    fun calculate(
        date: Date,
        latitude: Double,
        longitude: Double,
        timeZone: TimeZone = TimeZone.getDefault(),
        method: CalculationMethod = CalculationMethod.KARACHI,
        juristicMethod: JuristicMethod = JuristicMethod.HANAFI,
        timetableMode: TimetableMode = TimetableMode.MOSQUE,
        mosqueSchedule: MosquePrayerSchedule = MosquePrayerSchedule()
    ): DailyPrayerTimes {
        // Year, month, day and the Friday test all come from the date as seen in timeZone, not in
        // UTC.
        val calendar = Calendar.getInstance(timeZone).apply { time = date }
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val isFriday = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY

        val jd = julianDay(year, month, day)
        // Days elapsed from a fixed reference day. Every solar term below is linear in this value.
        val d = jd - 2451545.0

        val g = fixAngle(357.529 + 0.98560028 * d)
        val q = fixAngle(280.459 + 0.98564736 * d)
        val L = fixAngle(q + 1.915 * sin(d2r(g)) + 0.02 * sin(d2r(2 * g)))
        val e = 23.439 - 0.00000036 * d

        // ra is in degrees within (-180, 180]. Dividing by 15 and wrapping brings it to hours in
        // [0, 24), matching q / 15 in the equation-of-time line.
        val ra = r2d(atan2(cos(d2r(e)) * sin(d2r(L)), cos(d2r(L))))
        // Equation of time in minutes.
        val eqt = (q / 15.0 - fixHours(ra / 15.0)) * 60.0
        val decl = r2d(asin(sin(d2r(e)) * sin(d2r(L))))

        // The offset is taken at this date's instant, so daylight saving shifts every computed
        // time.
        val timezoneHours = timeZone.getOffset(calendar.timeInMillis) / 3_600_000.0
        // Local solar noon in hours. Example: offset +5, longitude 67.5, eqt 0 gives 12 + 5 - 4.5
        // = 12.5, which is 12:30.
        val noon = 12.0 + timezoneHours - longitude / 15.0 - eqt / 60.0

        // Sunrise/sunset altitude is fixed; [method] selects the Fajr and Isha angles.
        val h1 = -0.8333
        // Fifteen degrees of hour angle equal one hour. Sunrise and sunset sit symmetrically
        // around noon.
        val hour = hourAngle(latitude, decl, h1) / 15.0
        val sunrise = noon - hour
        val sunset = noon + hour

        // A positive method.fajrAngle puts the target altitude below the horizon. Isha repeats
        // this after noon.
        val h2 = -method.fajrAngle
        val fajrH = hourAngle(latitude, decl, h2) / 15.0
        val fajrAngle = noon - fajrH

        val h3 = -method.ishaAngle
        val ishaH = hourAngle(latitude, decl, h3) / 15.0
        val ishaAngle = noon + ishaH

        // The Asr altitude is the angle whose cotangent is the shadow multiplier plus tan of
        // |latitude - declination|. Example: multiplier 1 and latitude equal to declination gives
        // cotangent 1, which is an altitude of 45 degrees.
        val asrShadowVal =
            juristicMethod.asrShadowMultiplier + tan(d2r(abs(latitude - decl)))
        val asrAngleDeg = r2d(atan(1.0 / asrShadowVal))
        val h4Asr = asrAngleDeg
        val asrHFromNoon = hourAngle(latitude, decl, h4Asr) / 15.0
        val asrAngle = noon + asrHFromNoon

        // Maghrib one minute after sunset.
        val magribAngle = sunset + 1.0 / 60.0

        // Night runs from sunset to Fajr.
        val isNightDelta = 24.0 - sunset + fajrAngle
        // The night length assumes Fajr is earlier on the clock than sunset. Example: sunset 18.0
        // and Fajr 5.0 give 11 hours, so midnight is 23.5 and the last third starts at 25.33,
        // which wraps to 01:20 on this same date.
        val midnightTime = fixHours(sunset + isNightDelta / 2.0)
        val lastThirdAngle = fixHours(sunset + 2.0 * isNightDelta / 3.0)

        val sunriseTime = hoursToMillis(calendar, sunrise)
        val midnightMillis = hoursToMillis(calendar, midnightTime)
        val lastThirdMillis = hoursToMillis(calendar, lastThirdAngle)

        // CUSTOM takes every Adhan and Salah time from the schedule strings. Only sunrise,
        // midnight and last third are computed.
        return when (timetableMode) {
            TimetableMode.CUSTOM -> {
                // Adhan and Salah times as entered in the mosque schedule.
                val afAdhan = parseTimeToMillis(calendar, mosqueSchedule.fajrAdhan)
                val fSal = parseTimeToMillis(calendar, mosqueSchedule.fajrSalah)
                val dAdhan = parseTimeToMillis(calendar, mosqueSchedule.dhuhrAdhan)
                val dSal = parseTimeToMillis(calendar, mosqueSchedule.dhuhrSalah)
                val jAdhan = parseTimeToMillis(calendar, mosqueSchedule.jumahAdhan)
                val jSal = parseTimeToMillis(calendar, mosqueSchedule.jumahSalah)
                val asrAdhan = parseTimeToMillis(calendar, mosqueSchedule.asrAdhan)
                val asrSal = parseTimeToMillis(calendar, mosqueSchedule.asrSalah)
                val magAdhan = parseTimeToMillis(calendar, mosqueSchedule.maghribAdhan)
                val magSal = parseTimeToMillis(calendar, mosqueSchedule.maghribSalah)
                val ishAdhan = parseTimeToMillis(calendar, mosqueSchedule.ishaAdhan)
                val ishSal = parseTimeToMillis(calendar, mosqueSchedule.ishaSalah)
                // On Friday the combined Dhuhr slot takes the Jumah Adhan. The separate Dhuhr
                // fields keep the regular schedule times.
                val dhuhrIq = if (isFriday) jAdhan else dAdhan
                DailyPrayerTimes(
                    date,
                    afAdhan,
                    sunriseTime,
                    dhuhrIq,
                    asrAdhan,
                    magAdhan,
                    ishAdhan,
                    midnightMillis,
                    lastThirdMillis,
                    afAdhan,
                    fSal,
                    dAdhan,
                    dSal,
                    asrAdhan,
                    asrSal,
                    magAdhan,
                    magSal,
                    ishAdhan,
                    ishSal,
                    isFriday,
                    jAdhan,
                    jSal
                )
            }
            // Salah follows Adhan by 30 minutes for Fajr, Dhuhr and Isha and by 15 for Asr.
            // Maghrib Salah equals its Adhan. No rounding is applied, so seconds remain.
            TimetableMode.ASTRONOMICAL -> {
                // Computed times; Salah follows Adhan by a fixed offset, Jumah from the mosque schedule.
                val minute30 = 30 * 60 * 1000L
                val minute15 = 15 * 60 * 1000L
                // Dhuhr Adhan is computed solar noon. aSalah is the Dhuhr Salah.
                val dRaw = hoursToMillis(calendar, noon)
                val aSalah = dRaw + minute30
                val magRawAst = hoursToMillis(calendar, magribAngle)
                val asrRawAst = hoursToMillis(calendar, asrAngle)
                val asrIqAst = asrRawAst + minute15
                val fajRawAst = hoursToMillis(calendar, fajrAngle)
                val fajIqAst = fajRawAst + minute30
                val ishRawAst = hoursToMillis(calendar, ishaAngle)
                val ishIqAst = ishRawAst + minute30
                val jAdhan = parseTimeToMillis(calendar, mosqueSchedule.jumahAdhan)
                val jSal = parseTimeToMillis(calendar, mosqueSchedule.jumahSalah)
                DailyPrayerTimes(
                    date,
                    fajRawAst,
                    sunriseTime,
                    if (isFriday) jAdhan else dRaw,
                    asrRawAst,
                    magRawAst,
                    ishRawAst,
                    midnightMillis,
                    lastThirdMillis,
                    fajRawAst,
                    fajIqAst,
                    dRaw,
                    aSalah,
                    asrRawAst,
                    asrIqAst,
                    magRawAst,
                    magRawAst,
                    ishRawAst,
                    ishIqAst,
                    isFriday,
                    jAdhan,
                    jSal
                )
            }
            else -> {
                // Mosque rules: computed times shifted, rounded to 5 minutes, Salah at fixed gaps after Adhan.
                val fajrM = hoursToMillis(calendar, fajrAngle)
                // Each mosque time starts from the computed millis and is then shifted, clamped or
                // rounded. Example for Fajr: computed 04:41:10 plus 22 minutes is 05:03:10, which
                // rounds to 05:05, and Salah is 05:35.
                val dhuhrM = hoursToMillis(calendar, noon)
                val asrM0 = hoursToMillis(calendar, asrAngle)
                val maghribM0 = hoursToMillis(calendar, magribAngle)
                val ishaM0 = hoursToMillis(calendar, ishaAngle)

                // Fajr Adhan 22 minutes after the computed Fajr time.
                val jmFajrAdhan = roundToNearestMinutes(fajrM + 22L * 60_000L, 5)
                val jmFajrIq = jmFajrAdhan + 30L * 60_000L

                // Dhuhr not before 12:30, Jumah not before 12:00.
                val dhuhrCal = calendar.clone() as Calendar
                dhuhrCal.set(Calendar.HOUR_OF_DAY, 12)
                dhuhrCal.set(Calendar.MINUTE, 30)
                dhuhrCal.set(Calendar.SECOND, 0)
                dhuhrCal.set(Calendar.MILLISECOND, 0)
                val jumahCal = calendar.clone() as Calendar
                jumahCal.set(Calendar.HOUR_OF_DAY, 12)
                jumahCal.set(Calendar.MINUTE, 0)
                jumahCal.set(Calendar.SECOND, 0)
                jumahCal.set(Calendar.MILLISECOND, 0)
                // Dhuhr is 12:30 unless computed noon is later. A later noon such as 12:41:20 is
                // used as is, without rounding. Jumah uses the same rule with 12:00.
                val jDhuhr = max(dhuhrM, dhuhrCal.timeInMillis)
                val jDhuhrSal = jDhuhr + 30L * 60_000L
                val jJumah = max(dhuhrM, jumahCal.timeInMillis)
                val jJumahSal = jJumah + 30L * 60_000L

                // Asr Adhan is only rounded to 5 minutes, with Salah 15 minutes later.
                val jAsrAdhan = roundToNearestMinutes(asrM0, 5)
                val jIqAmahAsr = jAsrAdhan + 15L * 60_000L

                // Maghrib is truncated to the minute, and its Salah equals its Adhan.
                val jMagr = floorToMinute(maghribM0)

                // Isha at least 33 minutes after its computed time and 111 minutes after Maghrib.
                val jIsha = roundToNearestMinutes(max(ishaM0 + 33L * 60_000L, jMagr + 111L * 60_000L), 5)
                // Isha Salah is 30 minutes after the rounded Adhan.
                val jIshaSalA = jIsha + 30L * 60_000L

                DailyPrayerTimes(
                    date,
                    jmFajrAdhan,
                    sunriseTime,
                    if (isFriday) jJumah else jDhuhr,
                    jAsrAdhan,
                    jMagr,
                    jIsha,
                    midnightMillis,
                    lastThirdMillis,
                    jmFajrAdhan,
                    jmFajrIq,
                    jDhuhr,
                    jDhuhrSal,
                    jAsrAdhan,
                    jIqAmahAsr,
                    jMagr,
                    jMagr,
                    jIsha,
                    jIshaSalA,
                    isFriday,
                    jJumah,
                    jJumahSal
                )
            }
        }
    }

}
