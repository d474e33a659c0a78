/*
 * Tracks per-prayer completion records through the DAO and keeps user settings in one private
 * SharedPreferences file. Record reads pass the DAO's flows straight through. Record writes run on
 * the IO dispatcher: they look up the row for a date and prayer name and save a merged or new
 * record. Settings are read into one AppPreferences snapshot held in a StateFlow. Each update
 * method writes its keys and then rebuilds the whole snapshot, so collectors always receive a
 * complete, freshly read value. The donation-notice, club-membership and legacy-cleanup keys stay
 * outside the snapshot and are read on demand.
 */
package com.dorromex.npbywpm.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.dorromex.npbywpm.data.db.PrayerDao
import com.dorromex.npbywpm.data.model.PrayerRecord
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Needs a Context that can open the preferences file, because the settings snapshot is loaded
 * while the object is being constructed.
 */
class PrayerRepository(private val prayerDao: PrayerDao, private val context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("namaz_pro_prefs", Context.MODE_PRIVATE)

    /**
     * Kotlin runs property initializers in declaration order, so prefs is ready before this first
     * loadPreferences call; moving this above prefs would fail at construction.
     */
    private val _userPreferences = MutableStateFlow(loadPreferences())
    val userPreferences: StateFlow<AppPreferences> = _userPreferences.asStateFlow()

    /**
     * Returns the same StateFlow seen as a plain Flow, so a new collector gets the current
     * snapshot at once.
     */
    fun getUserPreferences(): Flow<AppPreferences> = userPreferences

    // Fetch prayer records for a specific date
    fun getRecordsForDate(date: String): Flow<List<PrayerRecord>> = prayerDao.getRecordsForDate(date)

    // Fetch monthly records
    fun getRecordsForMonth(monthPrefix: String): Flow<List<PrayerRecord>> = prayerDao.getRecordsForMonth(monthPrefix)

    // Fetch all historical prayer records
    fun getAllRecords(): Flow<List<PrayerRecord>> = prayerDao.getAllRecords()

    // Write toggle status into the local DB
    suspend fun togglePrayerCompleted(date: String, prayerName: String, isCompleted: Boolean, inCongregation: Boolean = false) {
        withContext(Dispatchers.IO) {
            // Reading and then writing lets fields the caller does not pass survive through copy.
            val existingRecord = prayerDao.getRecord(date, prayerName)
            val recordToSave = if (existingRecord != null) {
                // Unchecking a prayer also clears congregation: isCompleted=false with
                // inCongregation=true saves inCongregation=false. completedAt is refreshed on both
                // check and uncheck.
                existingRecord.copy(
                    isCompleted = isCompleted,
                    inCongregation = if (isCompleted) inCongregation else false,
                    completedAt = System.currentTimeMillis()
                )
            } else {
                // No stored row yet, so a fresh record is built from the arguments.
                PrayerRecord(
                    date = date,
                    prayerName = prayerName,
                    isCompleted = isCompleted,
                    inCongregation = inCongregation,
                    completedAt = System.currentTimeMillis()
                )
            }
            prayerDao.insertOrUpdate(recordToSave)
        }
    }

    // Toggle Congregation status
    suspend fun toggleCongregation(date: String, prayerName: String, inCongregation: Boolean) {
        withContext(Dispatchers.IO) {
            val existingRecord = prayerDao.getRecord(date, prayerName)
            // Congregation is only edited in place on a completed row. A missing or uncompleted
            // row is written as a new record with isCompleted forced to true, so setting
            // congregation also marks the prayer done.
            if (existingRecord != null && existingRecord.isCompleted) {
                prayerDao.insertOrUpdate(existingRecord.copy(inCongregation = inCongregation))
            } else {
                // If not completed yet, automatically turn completed toggle on
                prayerDao.insertOrUpdate(
                    PrayerRecord(
                        date = date,
                        prayerName = prayerName,
                        isCompleted = true,
                        inCongregation = inCongregation,
                        completedAt = System.currentTimeMillis()
                    )
                )
            }
        }
    }

    // Load preferences from SharedPreferences
    private fun loadPreferences(): AppPreferences {
        // The ?: fallbacks cover the nullable String return; the second argument is the value used
        // when the key is absent.
        val city = prefs.getString("city", "Auto-detected GPS") ?: "Auto-detected GPS"
        val country = prefs.getString("country", "GPS") ?: "GPS"
        // Coordinates are kept as Float, so a saved 26.0355612345 reads back only to about seven
        // significant digits.
        val latitude = prefs.getFloat("lat", 26.03556f).toDouble()
        val longitude = prefs.getFloat("lng", 89.93303f).toDouble()
        val isAutoGps = prefs.getBoolean("is_auto_gps", true)

        val methodName = prefs.getString("calc_method", CalculationMethod.KARACHI.name) ?: CalculationMethod.KARACHI.name
        // valueOf throws for a stored name that matches no constant, for example after a constant
        // is renamed; such values fall back to KARACHI instead of crashing the load.
        val calculationMethod = try { CalculationMethod.valueOf(methodName) } catch (e: Exception) { CalculationMethod.KARACHI }

        val juristicName = prefs.getString("juristic_method", JuristicMethod.HANAFI.name) ?: JuristicMethod.HANAFI.name
        val juristicMethod = try { JuristicMethod.valueOf(juristicName) } catch (e: Exception) { JuristicMethod.HANAFI }

        val modeName = prefs.getString("timetable_mode", TimetableMode.MOSQUE.name) ?: TimetableMode.MOSQUE.name
        val timetableMode = try { TimetableMode.valueOf(modeName) } catch (e: Exception) { TimetableMode.MOSQUE }

        // Times are stored and returned as display strings; nothing here parses or checks their
        // format.
        val schedule = MosquePrayerSchedule(
            fajrAdhan = prefs.getString("sched_fajr_adhan", "04:25 AM") ?: "04:25 AM",
            fajrSalah = prefs.getString("sched_fajr_salah", "04:55 AM") ?: "04:55 AM",
            dhuhrAdhan = prefs.getString("sched_dhuhr_adhan", "12:30 PM") ?: "12:30 PM",
            dhuhrSalah = prefs.getString("sched_dhuhr_salah", "01:00 PM") ?: "01:00 PM",
            asrAdhan = prefs.getString("sched_asr_adhan", "03:45 PM") ?: "03:45 PM",
            asrSalah = prefs.getString("sched_asr_salah", "04:00 PM") ?: "04:00 PM",
            maghribAdhan = prefs.getString("sched_maghrib_adhan", "05:24 PM") ?: "05:24 PM",
            maghribSalah = prefs.getString("sched_maghrib_salah", "05:24 PM") ?: "05:24 PM",
            ishaAdhan = prefs.getString("sched_isha_adhan", "07:15 PM") ?: "07:15 PM",
            ishaSalah = prefs.getString("sched_isha_salah", "07:45 PM") ?: "07:45 PM",
            jumahAdhan = prefs.getString("sched_jumah_adhan", "12:00 PM") ?: "12:00 PM",
            jumahSalah = prefs.getString("sched_jumah_salah", "12:30 PM") ?: "12:30 PM"
        )

        val location = UserLocation(city, country, latitude, longitude, isAutoGps)
        
        // Notifications default to on and the offset defaults to 0 minutes when never set.
        return AppPreferences(
            location = location,
            calculationMethod = calculationMethod,
            juristicMethod = juristicMethod,
            timetableMode = timetableMode,
            mosqueSchedule = schedule,
            fajrNotification = prefs.getBoolean("notif_fajr", true),
            dhuhrNotification = prefs.getBoolean("notif_dhuhr", true),
            asrNotification = prefs.getBoolean("notif_asr", true),
            maghribNotification = prefs.getBoolean("notif_maghrib", true),
            ishaNotification = prefs.getBoolean("notif_isha", true),
            notificationOffsetMinutes = prefs.getInt("notif_offset", 0),
            themeMode = prefs.getString("theme_mode", "SYSTEM") ?: "SYSTEM",
            selectedLanguageCode = prefs.getString("selected_language", "en") ?: "en",
            isLoudAlarmEnabled = prefs.getBoolean("loud_alarm_enabled", true)
        )
    }

    fun updateLoudAlarmEnabled(enabled: Boolean) {
        // apply() updates the in-memory preferences at once and writes to disk later, so the
        // loadPreferences call right after already sees the new value.
        prefs.edit().putBoolean("loud_alarm_enabled", enabled).apply()
        _userPreferences.value = loadPreferences()
    }

    fun updateLanguage(langCode: String) {
        prefs.edit().putString("selected_language", langCode).apply()
        _userPreferences.value = loadPreferences()
    }

    fun updateLocation(location: UserLocation) {
        // All five location fields go through one editor, so they are applied together and a
        // reload never mixes old and new coordinates.
        prefs.edit()
            .putString("city", location.cityName)
            .putString("country", location.country)
            .putFloat("lat", location.latitude.toFloat())
            .putFloat("lng", location.longitude.toFloat())
            .putBoolean("is_auto_gps", location.isAutoGps)
            .apply()
        _userPreferences.value = loadPreferences()
    }

    fun updateCalculationMethod(method: CalculationMethod) {
        prefs.edit().putString("calc_method", method.name).apply()
        _userPreferences.value = loadPreferences()
    }

    fun updateJuristicMethod(method: JuristicMethod) {
        prefs.edit().putString("juristic_method", method.name).apply()
        _userPreferences.value = loadPreferences()
    }

    fun updateTimetableMode(mode: TimetableMode) {
        prefs.edit().putString("timetable_mode", mode.name).apply()
        _userPreferences.value = loadPreferences()
    }

    /**
     * Each of the twelve schedule strings gets its own key, matching the keys read in
     * loadPreferences; a key renamed here must also be renamed there.
     */
    fun updateMosqueSchedule(schedule: MosquePrayerSchedule) {
        prefs.edit()
            .putString("sched_fajr_adhan", schedule.fajrAdhan)
            .putString("sched_fajr_salah", schedule.fajrSalah)
            .putString("sched_dhuhr_adhan", schedule.dhuhrAdhan)
            .putString("sched_dhuhr_salah", schedule.dhuhrSalah)
            .putString("sched_asr_adhan", schedule.asrAdhan)
            .putString("sched_asr_salah", schedule.asrSalah)
            .putString("sched_maghrib_adhan", schedule.maghribAdhan)
            .putString("sched_maghrib_salah", schedule.maghribSalah)
            .putString("sched_isha_adhan", schedule.ishaAdhan)
            .putString("sched_isha_salah", schedule.ishaSalah)
            .putString("sched_jumah_adhan", schedule.jumahAdhan)
            .putString("sched_jumah_salah", schedule.jumahSalah)
            .apply()
        _userPreferences.value = loadPreferences()
    }

    fun resetMosqueScheduleToDefault() {
        val default = MosquePrayerSchedule()
        // Goes through updateMosqueSchedule, so the constructor-default times are persisted and
        // the flow is refreshed too.
        updateMosqueSchedule(default)
    }

    fun updateNotificationSetting(prayerName: String, enabled: Boolean) {
        // Matching ignores case under Locale.ROOT, so "Fajr" and "FAJR" both map to notif_fajr.
        // Any other name, such as "jumah", returns early without writing anything or emitting a
        // snapshot.
        val key = when (prayerName.lowercase(Locale.ROOT)) {
            "fajr" -> "notif_fajr"
            "dhuhr" -> "notif_dhuhr"
            "asr" -> "notif_asr"
            "maghrib" -> "notif_maghrib"
            "isha" -> "notif_isha"
            else -> return
        }
        prefs.edit().putBoolean(key, enabled).apply()
        _userPreferences.value = loadPreferences()
    }

    fun updateNotificationOffset(minutes: Int) {
        // Any Int is stored as given; no range is enforced here.
        prefs.edit().putInt("notif_offset", minutes).apply()
        _userPreferences.value = loadPreferences()
    }

    fun updateThemeMode(mode: String) {
        prefs.edit().putString("theme_mode", mode).apply()
        _userPreferences.value = loadPreferences()
    }

    // Clean up any legacy demo/seed records that may have been stored before.
    suspend fun clearLegacySeedDataIfPresent() {
        withContext(Dispatchers.IO) {
            // This one-time flag lives in the same preferences file. On the first call
            // clearAllRecords deletes every stored record, real ones included. The flag is written
            // only after the delete, so if the delete throws, the next call tries again.
            val hasCleared = prefs.getBoolean("has_cleared_legacy_seed_data_v1", false)
            if (!hasCleared) {
                prayerDao.clearAllRecords()
                prefs.edit().putBoolean("has_cleared_legacy_seed_data_v1", true).apply()
            }
        }
    }

    // Full prayer history reset.
    suspend fun clearAllPrayerRecords() {
        withContext(Dispatchers.IO) {
            // Deletes every record and leaves the one-time legacy flag unchanged.
            prayerDao.clearAllRecords()
        }
    }

    // Orphanage Donation Notice dismissal status tracker
    fun getLastDonationNoticeDismissedDate(): String? {
        // Returns null until a dismissal date has been saved.
        return prefs.getString("last_donation_notice_orphanage_dismissed_date", null)
    }

    fun setDonationNoticeDismissedDate(dateString: String) {
        prefs.edit().putString("last_donation_notice_orphanage_dismissed_date", dateString).apply()
    }

    fun isDonationNoticeDismissedForToday(todayDate: String): Boolean {
        val dismissedDate = prefs.getString("last_donation_notice_orphanage_dismissed_date", null)
        // Plain string equality, so callers must pass todayDate in the same format they used for
        // setDonationNoticeDismissedDate. A null stored value never matches.
        return dismissedDate == todayDate
    }

    // Donation Club Membership status stored in local SharedPreferences
    fun isDonationClubMember(): Boolean {
        // Reads the stored flag and returns false when it has never been set.
        return prefs.getBoolean("is_donation_club_member", false)
    }

    fun setDonationClubMember(isMember: Boolean) {
        prefs.edit().putBoolean("is_donation_club_member", isMember).apply()
    }
}
