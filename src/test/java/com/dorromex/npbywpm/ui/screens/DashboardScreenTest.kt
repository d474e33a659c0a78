/*
 * Checks that the Dashboard's month grid and totals follow what is stored, for the current month
 * and the one before. Records are written through the repository once start-up clearing is done,
 * and only then is DashboardScreen composed. The test then waits on tagged day cells, because the
 * counts load asynchronously.
 */
package com.dorromex.npbywpm.ui.screens

import android.content.Context
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.dorromex.npbywpm.NamazApplication
import com.dorromex.npbywpm.ui.MainViewModel
import com.dorromex.npbywpm.ui.theme.MyApplicationTheme
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val app = ApplicationProvider.getApplicationContext<NamazApplication>()

    /** Marks prayers prayed once the app's one-time wipe at start is done, so it can't remove them. */
    private fun store(vararg records: Triple<String, String, Boolean>) {
        // Plain sleeps, without idling the looper, wait up to ten seconds for the start-up flag;
        // after that the records are written anyway.
        val prefs = app.getSharedPreferences("namaz_pro_prefs", Context.MODE_PRIVATE)
        val deadline = System.currentTimeMillis() + 10_000
        while (!prefs.getBoolean("has_cleared_legacy_seed_data_v1", false) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
        }
        runBlocking {
            records.forEach { (date, prayer, jamaat) -> app.prayerRepository.togglePrayerCompleted(date, prayer, true, jamaat) }
        }
    }

    /**
     * Waits up to ten seconds for the cell tagged day_N to show the given text, because counts
     * arrive after the first frame.
     */
    private fun awaitCell(day: Int, text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasTestTag("day_$day") and hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * A day with no records shows no /5 count at all.
     */
    private fun assertNoRecords(day: Int) =
        compose.onNodeWithTag("day_$day").assert(hasText("/5", substring = true).not())

    @Test
    fun storedDaysShowInCellsAndTotals_previousMonthShowsItsOwn() {
        val month = SimpleDateFormat("yyyy-MM", Locale.US)
        val cal = Calendar.getInstance()
        val thisMonth = month.format(cal.time)
        // Read before the calendar moves back, so this is the current month's length, used by the
        // consistency checks.
        val daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
        cal.add(Calendar.MONTH, -1)
        val lastMonth = month.format(cal.time)
        // This month has two prayers on the first, Fajr in congregation, and one on the second;
        // last month has Isha on the tenth, in congregation.
        store(
            Triple("$thisMonth-01", "Fajr", true),
            Triple("$thisMonth-01", "Dhuhr", false),
            Triple("$thisMonth-02", "Asr", false),
            Triple("$lastMonth-10", "Isha", true)
        )
        val vm = MainViewModel(app)
        compose.setContent { MyApplicationTheme { DashboardScreen(vm) } }

        awaitCell(1, "2/5")
        compose.onNodeWithTag("day_2").assertTextContains("1/5")
        // Last month's tenth must not show in this month's grid.
        assertNoRecords(10)
        compose.onNodeWithTag("stat_completed").assertTextContains("3")
        compose.onNodeWithTag("stat_congregation").assertTextContains("1")
        // Consistency is days with that prayer over days in the month. One Fajr gives 1/N, and
        // Isha, stored only last month, gives 0/N.
        compose.onNodeWithTag("consistency_Fajr").assertTextContains("1/$daysInMonth")
        compose.onNodeWithTag("consistency_Isha").assertTextContains("0/$daysInMonth")

        compose.onNodeWithContentDescription("Previous month").performClick()
        awaitCell(10, "1/5")
        compose.onNodeWithTag("month_title")
            .assertTextEquals(SimpleDateFormat("MMMM yyyy", Locale.US).format(cal.time))
        assertNoRecords(1)
        compose.onNodeWithTag("stat_completed").assertTextContains("1")
        compose.onNodeWithTag("stat_congregation").assertTextContains("1")

        // Going back recomputes this month's grid and totals from the same stored records.
        compose.onNodeWithText("Back to This Month").performClick()
        awaitCell(1, "2/5")
        compose.onNodeWithTag("stat_completed").assertTextContains("3")
    }
}
