/*
 * Sets up process-wide state at startup: the notification channel, the database singleton and a
 * PrayerRepository that other components reach through these properties. It then launches a
 * background coroutine that clears legacy seed data and reads one snapshot of the user
 * preferences. From the stored location and calculation settings it computes today's prayer times
 * and schedules alarms for them. The coroutine runs on an IO scope not tied to any lifecycle, so
 * onCreate returns before scheduling finishes.
 */
package com.dorromex.npbywpm

import android.app.Application
import com.dorromex.npbywpm.calc.PrayerTimesCalculator
import com.dorromex.npbywpm.data.db.NamazDatabase
import com.dorromex.npbywpm.data.repository.PrayerRepository
import com.dorromex.npbywpm.receiver.PrayerNotificationHelper
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class NamazApplication : Application() {
    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var database: NamazDatabase
        private set
    
    lateinit var prayerRepository: PrayerRepository
        private set
    
    override fun onCreate() {
        super.onCreate()
        // Initialize notification channel
        PrayerNotificationHelper.createNotificationChannel(this)
        database = NamazDatabase.getInstance(this)
        prayerRepository = PrayerRepository(database.prayerDao(), this)
        
        // Schedule prayer alarms for today
        CoroutineScope(Dispatchers.IO).launch {
            prayerRepository.clearLegacySeedDataIfPresent()
            // first() takes only the current value, so later preference changes do not reschedule
            // alarms from here.
            val preferences = prayerRepository.getUserPreferences().first()
            val prayerTimes = PrayerTimesCalculator.calculate(
                date = Date(),
                latitude = preferences.location.latitude,
                longitude = preferences.location.longitude,
                method = preferences.calculationMethod,
                juristicMethod = preferences.juristicMethod,
                timetableMode = preferences.timetableMode,
                mosqueSchedule = preferences.mosqueSchedule
            )
            PrayerNotificationHelper.schedulePrayerAlarms(
                context = this@NamazApplication,
                prayerTimes = prayerTimes,
                prefs = preferences
            )
        }
    }
}
