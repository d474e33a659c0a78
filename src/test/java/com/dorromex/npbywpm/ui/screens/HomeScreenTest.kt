/*
 * Checks HomeScreen against PrayerTimesCalculator and the stored preferences. It covers the time
 * in each tagged row, the Friday swap of Dhuhr for Jumah, marks that survive a new view model, and
 * how settings changes reach the times. Expected times come from running the calculator with the
 * same preferences the view model holds and formatting them with formatClock. This keeps the
 * checks valid for whatever day and zone the test runs in.
 */
package com.dorromex.npbywpm.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.dorromex.npbywpm.startedApp
import com.dorromex.npbywpm.waitUntil
import com.dorromex.npbywpm.calc.DailyPrayerTimes
import com.dorromex.npbywpm.calc.PrayerTimesCalculator
import com.dorromex.npbywpm.data.repository.TimetableMode
import com.dorromex.npbywpm.ui.MainViewModel
import com.dorromex.npbywpm.ui.theme.MyApplicationTheme
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule
    val compose = createComposeRule()

    // Started, so the start-up clearing of legacy rows can't wipe a test's marks.
    private val app = startedApp()

    /**
     * Computes today's times from every preference the view model holds: location, calculation and
     * juristic method, timetable mode and mosque schedule.
     */
    private fun calculatorTimes(vm: MainViewModel): DailyPrayerTimes {
        val p = vm.userPreferences.value
        return PrayerTimesCalculator.calculate(
            date = Date(), latitude = p.location.latitude, longitude = p.location.longitude,
            method = p.calculationMethod, juristicMethod = p.juristicMethod,
            timetableMode = p.timetableMode, mosqueSchedule = p.mosqueSchedule
        )
    }

    /**
     * The row's text must equal the formatted clock for the expected millis, in the form 04:25 AM.
     */
    private fun assertTime(tag: String, millis: Long) =
        compose.onNodeWithTag(tag).assertTextEquals(formatClock(millis))

    @Test
    fun rowsShowTheCalculatorTimesForTheStoredLocation() {
        val vm = MainViewModel(app)
        // Storing a location first ties the expected times to these coordinates, not to the
        // default place.
        vm.updateLocation("Makkah", "Saudi Arabia", 21.4225, 39.8262)
        compose.setContent { MyApplicationTheme { HomeScreen(vm) {} } }

        val t = calculatorTimes(vm)
        compose.onNodeWithTag("home_city").assertTextEquals("Makkah")
        assertTime("adhan_Fajr", t.fajrAdhanMillis)
        assertTime("salah_Fajr", t.fajrSalahMillis)
        assertTime("adhan_Sunrise", t.sunriseMillis)
        // On Fridays Jumah takes Dhuhr's row, never both.
        val noon = if (t.isFriday) "Jumah" else "Dhuhr"
        // The row for whichever noon prayer is not used today must be absent.
        compose.onNodeWithTag("row_" + if (t.isFriday) "Dhuhr" else "Jumah").assertDoesNotExist()
        assertTime("adhan_$noon", if (t.isFriday) t.jumahAdhanMillis else t.dhuhrAdhanMillis)
        assertTime("salah_$noon", if (t.isFriday) t.jumahSalahMillis else t.dhuhrSalahMillis)
        assertTime("adhan_Asr", t.asrAdhanMillis)
        assertTime("salah_Asr", t.asrSalahMillis)
        assertTime("adhan_Maghrib", t.maghribAdhanMillis)
        assertTime("adhan_Isha", t.ishaAdhanMillis)
        assertTime("salah_Isha", t.ishaSalahMillis)
    }

    @Test
    fun fridayRowsPutJumahInDhuhrsPlaceWithTheScheduleTimes() {
        val friday = GregorianCalendar(2024, Calendar.MARCH, 15, 9, 0).time
        // A Friday under the custom timetable, so the Jumah times are fixed values and do not
        // follow the sun.
        val t = PrayerTimesCalculator.calculate(friday, 21.4225, 39.8262, timetableMode = TimetableMode.CUSTOM)
        val items = buildPrayerItems(t)
        // Six rows in order: Sunrise keeps its row and Jumah replaces Dhuhr.
        assertEquals(listOf("Fajr", "Sunrise", "Jumah", "Asr", "Maghrib", "Isha"), items.map { it.name })
        assertEquals("12:00 PM", formatClock(items[2].adhanMillis))
        assertEquals("12:30 PM", formatClock(items[2].salahMillis))
        // Sunrise, at index 1, is the only row that is not obligatory.
        assertEquals(listOf(true, false, true, true, true, true), items.map { it.isObligatory })
    }

    @Test
    fun aMarkedPrayerShowsMarkedAfterTheScreenIsBuiltAgain() {
        val first = MainViewModel(app)
        // Holding the view model in state lets the test swap in a fresh one, and the same
        // composition then rebuilds from it.
        var vm by mutableStateOf(first)
        compose.setContent { MyApplicationTheme { HomeScreen(vm) {} } }

        compose.onNodeWithTag("mark_Fajr").performScrollTo().assertIsOff().performClick()
        // Each tap writes in the background, so the test waits for the stored record before taking
        // the next step.
        waitUntil { first.todayRecords.value.any { it.prayerName == "Fajr" && it.isCompleted } }
        compose.onNodeWithTag("jamaat_Fajr").performScrollTo().performClick()
        waitUntil { first.todayRecords.value.any { it.prayerName == "Fajr" && it.inCongregation } }

        // A new view model starts with nothing marked in memory, so Fajr showing as on can only
        // come from the stored record.
        compose.runOnIdle { vm = MainViewModel(app) }
        waitUntil {
            compose.onAllNodes(hasTestTag("mark_Fajr") and isOn()).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithTag("jamaat_Fajr").assertIsSelected()
        // Asr was never marked, so its mark staying off shows one row's mark does not spill into
        // another.
        compose.onNodeWithTag("mark_Asr").assertIsOff()
    }

    @Test
    fun settingsLocationAndTimetableModeChangeTheTimes() {
        val vm = MainViewModel(app)
        compose.setContent { MyApplicationTheme { HomeScreen(vm) {} } }
        // The Fajr time for the starting location, kept so the check after the move can see that
        // it changed.
        val before = formatClock(calculatorTimes(vm).fajrAdhanMillis)
        assertTime("adhan_Fajr", calculatorTimes(vm).fajrAdhanMillis)

        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithTag("settings_city").performScrollTo().performTextReplacement("Cairo")
        compose.onNodeWithTag("settings_country").performTextReplacement("Egypt")
        compose.onNodeWithTag("settings_lat").performTextReplacement("30.0444")
        compose.onNodeWithTag("settings_lng").performTextReplacement("31.2357")
        // Saving stores the new place, and the times are then read again from the updated
        // preferences.
        compose.onNodeWithTag("settings_save_location").performScrollTo().performClick()
        compose.onNodeWithContentDescription("Close settings").performClick()

        compose.onNodeWithTag("home_city").assertTextEquals("Cairo")
        val moved = calculatorTimes(vm)
        // A different Fajr time shows the new coordinates reached the calculation.
        assertNotEquals(before, formatClock(moved.fajrAdhanMillis))
        assertTime("adhan_Fajr", moved.fajrAdhanMillis)
        assertTime("adhan_Isha", moved.ishaAdhanMillis)

        compose.onNodeWithContentDescription("Settings").performClick()
        // Choosing the custom timetable replaces the calculated times with fixed ones: Fajr Adhan
        // 04:25 AM and Isha Salah 07:45 PM.
        compose.onNodeWithText(TimetableMode.CUSTOM.label).performScrollTo().performClick()
        compose.onNodeWithContentDescription("Close settings").performClick()
        compose.onNodeWithTag("adhan_Fajr").assertTextEquals("04:25 AM")
        compose.onNodeWithTag("salah_Isha").assertTextEquals("07:45 PM")
    }
}
