/*
 * Drives the alarm path from start to finish under Robolectric. The app schedules one alarm per
 * enabled prayer, and the test hands an alarm's saved intent straight to PrayerAlarmReceiver. It
 * then checks the posted notification and follows its content intent or its action intent. Every
 * test reads the shadow alarm and notification managers as shared state, and startedApp runs first
 * so start-up work has finished before any test touches them.
 */
package com.dorromex.npbywpm

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.view.WindowManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.dorromex.npbywpm.receiver.PrayerAlarmReceiver
import com.dorromex.npbywpm.receiver.PrayerNotificationHelper
import com.dorromex.npbywpm.ui.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrayerAlarmTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = startedApp()
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Finds the first scheduled alarm whose PendingIntent carries the given prayer_name and
     * delivers that same saved intent to a new receiver, as the system would; first throws if no
     * such alarm exists. The prayer_time extra is returned so a caller can build the expected
     * title.
     */
    private fun fireAlarm(prayer: String): String {
        val alarm = alarms.scheduledAlarms.first { shadowOf(it.operation).savedIntent.getStringExtra("prayer_name") == prayer }
        PrayerAlarmReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        return shadowOf(alarm.operation).savedIntent.getStringExtra("prayer_time")!!
    }

    @Test
    fun anAlarmPostsItsNotificationWhichOpensTheSalahDetailsUntilDismissed() {
        // Five alarms are the ones the app schedules at start for the enabled prayers; firing
        // before they exist would find no Maghrib alarm.
        waitUntil { alarms.scheduledAlarms.size == 5 }
        val time = fireAlarm("Maghrib")
        val notification = notifications.allNotifications.single()
        assertEquals("\ud83d\udce2 Adhan Alarm: Maghrib ($time)", notification.extras.getString(Notification.EXTRA_TITLE))

        // Launching from the notification's own saved intent, not from a launcher intent, is what
        // puts MainActivity on the alarm path checked below.
        ActivityScenario.launch<MainActivity>(shadowOf(notification.contentIntent).savedIntent).use { scenario ->
            compose.onNodeWithText("Maghrib (المغرب) \u2022 7 Rak'ahs").assertIsDisplayed()
            scenario.onActivity {
                assertTrue(it.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
                assertTrue(shadowOf(it).showWhenLocked && shadowOf(it).turnScreenOn)
            }
            compose.onNodeWithText("Dismiss Alarm").performClick()
            compose.onNodeWithText("Dismiss Alarm").assertDoesNotExist()
            // Dismissing must also clear the keep-screen-on flag, so the screen can sleep again.
            scenario.onActivity { assertEquals(0, it.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
        }
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun aLauncherStartDoesNotShowOverTheLockScreen() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { assertFalse(shadowOf(it).showWhenLocked || shadowOf(it).turnScreenOn) }
        }
    }

    @Test
    fun theDismissActionCancelsAndAnOffsetGivesAReminder() {
        // With a ten-minute offset the rescheduled Isha alarm yields a reminder title instead of
        // the Adhan alarm title seen in the first test.
        app.prayerRepository.updateNotificationOffset(10)
        PrayerNotificationHelper.schedulePrayerAlarms(app, MainViewModel(app).getDailyPrayerTimes(), app.prayerRepository.userPreferences.value)
        fireAlarm("Isha")
        val notification = notifications.allNotifications.single()
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE)!!.startsWith("\u23f0 Prayer Reminder: Isha"))
        // The Dismiss action's intent goes back to the same receiver, which must leave no
        // notification posted.
        PrayerAlarmReceiver().onReceive(app, shadowOf(notification.actions.first { it.title == "Dismiss" }.actionIntent).savedIntent)
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
