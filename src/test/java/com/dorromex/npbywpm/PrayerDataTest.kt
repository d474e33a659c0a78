/*
 * Checks prayer data from storage through to derived numbers. It covers the alarms scheduled from
 * the enabled prayers, records written and read back through the repository's database, and the
 * monthly statistics, streak and next-prayer countdown that MainViewModel computes. Each test
 * starts from startedApp so start-up clearing cannot remove the rows it writes. Tests that write
 * in the background poll with waitUntil before they read back.
 */
package com.dorromex.npbywpm

import android.app.AlarmManager
import android.content.Context
import com.dorromex.npbywpm.data.model.PrayerRecord
import com.dorromex.npbywpm.data.model.PrayerType
import com.dorromex.npbywpm.data.repository.TimetableMode
import com.dorromex.npbywpm.receiver.PrayerNotificationHelper
import com.dorromex.npbywpm.ui.MainViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PrayerDataTest {
    private val app = startedApp()
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    /**
     * Maps every scheduled alarm back to the prayer_name extra of its saved intent, so a test can
     * tell which prayers still have one.
     */
    private fun scheduledPrayers() = alarms.scheduledAlarms.map { shadowOf(it.operation).savedIntent.getStringExtra("prayer_name") }

    @Test
    fun appStartSchedulesTheEnabledPrayersAlarms() {
        waitUntil { alarms.scheduledAlarms.size == 5 }
        assertEquals(5, alarms.scheduledAlarms.size)
        // Every trigger time must lie ahead of now, because an AlarmManager alarm set in the past
        // fires at once.
        assertTrue(alarms.scheduledAlarms.all { it.triggerAtTime > System.currentTimeMillis() })

        // a disabled prayer's alarm is cancelled when the alarms are scheduled again
        app.prayerRepository.updateNotificationSetting("Asr", false)
        val prefs = app.prayerRepository.userPreferences.value
        PrayerNotificationHelper.schedulePrayerAlarms(app, MainViewModel(app).getDailyPrayerTimes(), prefs)
        // Four alarms after rescheduling with Asr off means the earlier Asr alarm was cancelled,
        // not left in place.
        assertEquals(4, alarms.scheduledAlarms.size)
        assertFalse(scheduledPrayers().contains("Asr"))
    }

    @Test
    fun aMarkedPrayerComesBackFromTheDatabase() = runBlocking {
        val viewModel = MainViewModel(app)
        viewModel.togglePrayer("Jumah", isCompleted = true, inCongregation = true)
        val repository = app.prayerRepository
        // togglePrayer writes in the background, so the loop polls the day's records until the row
        // appears.
        waitUntil { runBlocking { repository.getRecordsForDate(viewModel.todayDateString).first().isNotEmpty() } }
        val record = repository.getRecordsForDate(viewModel.todayDateString).first().single()
        // Jumah is kept under Dhuhr, completed in congregation
        assertEquals("Dhuhr", record.prayerName)
        assertTrue(record.isCompleted && record.inCongregation)

        // unmarking clears the congregation too, in the same row
        repository.togglePrayerCompleted(viewModel.todayDateString, "Dhuhr", isCompleted = false, inCongregation = true)
        val unmarked = repository.getRecordsForDate(viewModel.todayDateString).first().single()
        // The same id shows the row was updated, not deleted and inserted again.
        assertEquals(record.id, unmarked.id)
        assertFalse(unmarked.isCompleted || unmarked.inCongregation)
    }

    @Test
    fun monthlyStatisticsFromStoredRecords() = runBlocking {
        val repository = app.prayerRepository
        repository.togglePrayerCompleted("2024-03-05", "Fajr", isCompleted = true, inCongregation = true)
        repository.togglePrayerCompleted("2024-03-05", "Dhuhr", isCompleted = true)
        repository.togglePrayerCompleted("2024-03-06", "Asr", isCompleted = true)
        repository.togglePrayerCompleted("2024-04-01", "Isha", isCompleted = true)
        // Only the three rows of the test month come back, and the following month's record
        // changes none of the totals. All records are passed separately, because the streak is
        // worked out over them.
        val records = repository.getRecordsForMonth("2024-03").first()
        val stats = MainViewModel(app).getMonthlyStats("2024-03", records, repository.getAllRecords().first())

        assertEquals("March 2024", stats.currentMonthName)
        // Three completions: two on the fifth and one on the sixth, with only the Fajr one in
        // congregation.
        assertEquals(3, stats.totalCompleted)
        assertEquals(1, stats.totalCongregation)
        // The obligatory total is days in the month times five prayers, 31 × 5 = 155, whatever was
        // recorded.
        assertEquals(31 * 5, stats.totalObligatoryPrayers)
        assertEquals(1, stats.fajrCount)
        // 1 March 2024 is a Friday: four empty cells from Monday
        assertEquals(4, stats.leadingEmptyDays)
        // days holds one entry per day of the month without the empty cells, so indices 4 and 5
        // are the fifth and sixth, with 2 and 1 prayers.
        assertEquals(listOf(2, 1), stats.days.subList(4, 6).map { it.completedCount })
        assertEquals(1, stats.days[4].congregationCount)
    }

    /**
     * Gives the date offset days from today in the yyyy-MM-dd form the records use; Locale.US
     * keeps the digits ASCII.
     */
    private fun day(offset: Int): String {
        val cal = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, offset) }
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.time)
    }

    /**
     * Builds completed records for one date, for the first count prayers in Fajr-to-Isha order.
     */
    private fun completed(date: String, count: Int) =
        listOf("Fajr", "Dhuhr", "Asr", "Maghrib", "Isha").take(count).map { PrayerRecord(date = date, prayerName = it, isCompleted = true) }

    @Test
    fun streakCountsTodayWithOnePrayerAndEarlierDaysWithFour() {
        val viewModel = MainViewModel(app)
        val month = day(0).take(7)
        val streak = { records: List<PrayerRecord> -> viewModel.getMonthlyStats(month, emptyList(), records).currentStreakDays }
        // Today has 1 and counts, the day before has 4 and counts, and the next day's 5 counts; 3
        // then breaks the chain, giving 3.
        assertEquals(3, streak(completed(day(0), 1) + completed(day(-1), 4) + completed(day(-2), 5) + completed(day(-3), 3)))
        // nothing prayed yet today does not break yesterday's streak
        assertEquals(1, streak(completed(day(-1), 4) + completed(day(-2), 2)))
        // Yesterday with only 3 prayers breaks the chain, and an empty today adds nothing, so the
        // streak is 0.
        assertEquals(0, streak(completed(day(-1), 3)))
    }

    @Test
    fun nextPrayerBeforeFajrBetweenAdhanAndSalahAndAfterIsha() {
        // the custom timetable gives fixed times: Fajr Adhan 04:25, Salah 04:55, Isha Salah 07:45 PM
        app.prayerRepository.updateTimetableMode(TimetableMode.CUSTOM)
        val viewModel = MainViewModel(app)
        fun at(hour: Int, minute: Int) = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }.timeInMillis

        // 03:25 is one hour before the 04:25 Adhan, and the countdown then includes hours:
        // 01:00:00.
        val beforeFajr = viewModel.getNextPrayerInfo(at(3, 25))
        assertEquals(PrayerType.FAJR, beforeFajr.prayerType)
        assertFalse(beforeFajr.isSalahNext)
        assertEquals("01:00:00", beforeFajr.formattedRemaining)

        // 04:40 falls between the Adhan and the 04:55 Salah: 15 minutes remain, shown without
        // hours. 15 of the 30 minutes have passed, so progress is 0.5.
        val waitingForSalah = viewModel.getNextPrayerInfo(at(4, 40))
        assertEquals(PrayerType.FAJR, waitingForSalah.prayerType)
        assertTrue(waitingForSalah.isSalahNext)
        assertEquals("15:00", waitingForSalah.formattedRemaining)
        assertEquals(0.5f, waitingForSalah.progress, 0.01f)

        // After Isha the next prayer is the following day's Fajr: from 21:00 to 04:25 is 7 h 25
        // min.
        val afterIsha = viewModel.getNextPrayerInfo(at(21, 0))
        assertEquals(PrayerType.FAJR, afterIsha.prayerType)
        assertEquals("04:25 AM", afterIsha.formattedTime)
        assertEquals((7 * 60 + 25) * 60_000L, afterIsha.timeRemainingMillis)
    }
}
