/*
 * Gathers the app's screen state into one ViewModel: the next-prayer countdown, prayer records and
 * monthly stats, license and trial status, the rotating featured hadith, location detection, the
 * compass and text-to-speech. Most values are StateFlows. Some are mirrored from the shared
 * PrayerRepository, and others are private MutableStateFlows that only this class's methods write.
 * Prayer times are not cached: getDailyPrayerTimes and getNextPrayerInfo recompute them from the
 * current preference snapshot on every call. The UI calls getNextPrayerInfo again each time
 * currentTimeMillis ticks, once per second. Every setter that changes location, calculation,
 * schedule or notification settings saves to the repository and then reschedules today's alarms in
 * the background.
 */
package com.dorromex.npbywpm.ui

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.location.Location
import android.location.LocationManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.dorromex.npbywpm.NamazApplication
import com.dorromex.npbywpm.calc.DailyPrayerTimes
import com.dorromex.npbywpm.calc.PrayerTimesCalculator
import com.dorromex.npbywpm.calc.QiblaCalculator
import com.dorromex.npbywpm.data.model.Hadith
import com.dorromex.npbywpm.data.model.HadithRepository
import com.dorromex.npbywpm.data.model.Mosque
import com.dorromex.npbywpm.data.model.PrayerRecord
import com.dorromex.npbywpm.data.model.PrayerType
import com.dorromex.npbywpm.data.model.Surah
import com.dorromex.npbywpm.data.model.SurahRepository
import com.dorromex.npbywpm.data.repository.AppPreferences
import com.dorromex.npbywpm.data.repository.CalculationMethod
import com.dorromex.npbywpm.data.repository.JuristicMethod
import com.dorromex.npbywpm.data.repository.MosquePrayerSchedule
import com.dorromex.npbywpm.data.repository.PrayerRepository
import com.dorromex.npbywpm.data.repository.TimetableMode
import com.dorromex.npbywpm.data.repository.UserLocation
import com.dorromex.npbywpm.license.LicenseManager
import com.dorromex.npbywpm.receiver.PrayerNotificationHelper
import com.dorromex.npbywpm.sensor.CompassSensorManager
import com.dorromex.npbywpm.sensor.CompassState
import com.dorromex.npbywpm.util.TextToSpeechHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

/**
 * Owns the helpers it creates (the compass manager, the TTS helper and the license manager) and
 * releases the TTS helper in onCleared. Background work runs in viewModelScope, so it is cancelled
 * when the ViewModel is cleared.
 */
class MainViewModel(
    application: Application
) : AndroidViewModel(application) {

    /**
     * The cast requires the Application to be a NamazApplication; with any other Application
     * class, construction throws ClassCastException. The repository comes from the application, so
     * other components holding it see the same data.
     */
    internal val repository: PrayerRepository = (application as NamazApplication).prayerRepository
    private val compassManager = CompassSensorManager(application)
    private val ttsHelper = TextToSpeechHelper(application)

    /**
     * The calculation methods read this flow's current value synchronously instead of collecting
     * it, so each call uses whatever preferences are stored at that moment.
     */
    val userPreferences: StateFlow<AppPreferences> = repository.userPreferences
    val compassState: StateFlow<CompassState> = compassManager.compassState
    val isSpeaking = ttsHelper.isSpeaking
    val currentSpeakingId = ttsHelper.currentUtteranceId

    /**
     * Seeded at construction and then overwritten once per second by the ticker coroutine in init.
     */
    private val _currentTimeMillis = MutableStateFlow(System.currentTimeMillis())
    val currentTimeMillis: StateFlow<Long> = _currentTimeMillis.asStateFlow()

    /**
     * Holds a "yyyy-MM" string such as "2024-02". changeMonth parses it, shifts it and formats it
     * back in the same pattern.
     */
    private val _selectedYearMonth = MutableStateFlow(currentYearMonth())
    val selectedYearMonth: StateFlow<String> = _selectedYearMonth.asStateFlow()

    /**
     * Computed once when the ViewModel is created. Every record write, notice dismissal and the
     * isCurrentDay flag use this date for the ViewModel's whole lifetime.
     */
    val todayDateString: String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    /**
     * WhileSubscribed(5000) keeps the upstream query alive for five seconds after the last
     * collector leaves, so brief gaps in collection do not restart it. Until the first emission,
     * collectors see an empty list.
     */
    val todayRecords: StateFlow<List<PrayerRecord>> = repository.getRecordsForDate(todayDateString)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptyList())

    /**
     * Each new month value cancels the work started for the previous month before running again.
     * The transform object is given this ViewModel.
     */
    val monthlyRecords: StateFlow<List<PrayerRecord>> = _selectedYearMonth
        .transformLatest(MonthRecordsTransform(this))
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptyList())

    val allRecords: StateFlow<List<PrayerRecord>> = repository.getAllRecords()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptyList())

    /**
     * Internal rather than private, so code in the same module that holds this ViewModel can write
     * it. No method in this class assigns it.
     */
    internal val _nearbyMosques = MutableStateFlow<List<Mosque>>(emptyList())
    val nearbyMosques: StateFlow<List<Mosque>> = _nearbyMosques.asStateFlow()

    val surahs: List<Surah> = SurahRepository.surahs
    val hadiths: List<Hadith> = HadithRepository.hadiths

    private val _selectedSurah = MutableStateFlow<Surah?>(null)
    val selectedSurah: StateFlow<Surah?> = _selectedSurah.asStateFlow()

    /**
     * Read synchronously from the repository at construction. Within this class, only
     * activateDonationClubMembership changes it, and only to true.
     */
    private val _isDonationClubMember = MutableStateFlow(repository.isDonationClubMember())
    val isDonationClubMember: StateFlow<Boolean> = _isDonationClubMember.asStateFlow()

    val licenseManager = LicenseManager(application)

    /**
     * Starts from the locally stored activation flag so the UI has a value immediately. If a
     * license is activated, init later replaces it with the result of verify().
     */
    private val _isLicensed = MutableStateFlow(licenseManager.isActivated())
    val isLicensed: StateFlow<Boolean> = _isLicensed.asStateFlow()

    /**
     * Tier, expiry and customer name start from licenseManager. They are re-read after verify or a
     * successful activation, and deactivateLicense sets them to fixed defaults.
     */
    private val _licenseTier = MutableStateFlow(licenseManager.getTier())
    val licenseTier = _licenseTier.asStateFlow()

    private val _licenseExpiresAt = MutableStateFlow(licenseManager.getExpiresAt())
    val licenseExpiresAt = _licenseExpiresAt.asStateFlow()

    private val _customerName = MutableStateFlow(licenseManager.getCustomerName())
    val customerName = _customerName.asStateFlow()

    /**
     * Stays null until a checkTrialStatus coroutine finishes.
     */
    private val _trialStatus = MutableStateFlow<LicenseManager.TrialStatus?>(null)
    val trialStatus: StateFlow<LicenseManager.TrialStatus?> = _trialStatus.asStateFlow()

    /**
     * A non-null value means an update is available. Only checkForUpdates sets it, and only
     * dismissUpdateDialog clears it.
     */
    private val _updateInfo = MutableStateFlow<LicenseManager.UpdateInfo?>(null)
    val updateInfo: StateFlow<LicenseManager.UpdateInfo?> = _updateInfo.asStateFlow()

    /**
     * A separate preferences file that holds only the hadith rotation keys read and written by
     * pickNextRandomHadith.
     */
    private val hadithPrefs: SharedPreferences = application.getSharedPreferences("namaz_pro_prefs", Context.MODE_PRIVATE)

    /**
     * Property initializers run in the order they are written, so hadithPrefs must stay above this
     * line. Picking writes to the preferences, which means every new ViewModel moves the rotation
     * forward by one hadith.
     */
    private val _featuredHadith = MutableStateFlow(pickNextRandomHadith())
    val featuredHadith: StateFlow<Hadith> = _featuredHadith.asStateFlow()

    init {
        // Verify an activated license, otherwise check the trial state
        viewModelScope.launch {
            // With an activated license, the trial is never checked. Without one, the license
            // flows keep their construction-time values and only the trial status is loaded.
            if (licenseManager.isActivated()) {
                // verify() suspends. Its result replaces the locally seeded licensed flag, and the
                // other license fields are then re-read in case verification changed them.
                val valid = licenseManager.verify()
                _isLicensed.value = valid
                _licenseTier.value = licenseManager.getTier()
                _licenseExpiresAt.value = licenseManager.getExpiresAt()
                _customerName.value = licenseManager.getCustomerName()
                // Both branches check for updates in silent mode with no callback, so the only
                // visible effect is _updateInfo when an update exists.
                checkForUpdates(false)
            } else {
                checkTrialStatus()
                checkForUpdates(false)
            }
        }

        // Start ticking time for live countdowns
        viewModelScope.launch {
            // isActive turns false when viewModelScope is cancelled, which ends this otherwise
            // endless loop.
            while (isActive) {
                _currentTimeMillis.value = System.currentTimeMillis()
                // The one-second interval matches the seconds shown by formatCountdown.
                delay(1000)
            }
        }

        // React to every change of the user preferences
        viewModelScope.launch {
            // The collector receives both this ViewModel and the launching coroutine scope.
            // Collecting a StateFlow never completes, so this coroutine lasts as long as
            // viewModelScope.
            userPreferences.collect(NearbyMosquesCollector(this@MainViewModel, this))
        }
    }

    /**
     * Shows the alarm details with the default values: empty time, notification id 0 and not loud.
     */
    fun openSalahDetails(prayerName: String) {
        showSalahAlarmDetails(prayerName)
    }

    /**
     * Returns immediately. The optional callback runs inside the coroutine after _trialStatus has
     * been updated, so the callback and collectors see the same status.
     */
    fun checkTrialStatus(onComplete: ((LicenseManager.TrialStatus) -> Unit)? = null) {
        viewModelScope.launch {
            val status = licenseManager.checkTrial()
            _trialStatus.value = status
            onComplete?.invoke(status)
        }
    }

    /**
     * Exactly one of onSuccess or onFailure runs. On success, the license flows are refreshed from
     * licenseManager, and the device is also marked as a donation-club member with today's notice
     * dismissed before the caller is told.
     */
    fun activateLicense(key: String, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            val result = licenseManager.activate(key)
            result.onSuccess { message ->
                _isLicensed.value = true
                _licenseTier.value = licenseManager.getTier()
                _licenseExpiresAt.value = licenseManager.getExpiresAt()
                _customerName.value = licenseManager.getCustomerName()
                activateDonationClubMembership()
                onResult(true, message)
            }
            // Uses a fixed fallback text when the exception carries no message.
            result.onFailure { e ->
                onResult(false, e.message ?: "Activation failed.")
            }
        }
    }

    /**
     * Does not re-read licenseManager afterwards. The flows are set directly to "FREE", "Lifetime"
     * and an empty name, and a trial check starts again. The callback reports success once
     * deactivate() returns without throwing.
     */
    fun deactivateLicense(onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            licenseManager.deactivate()
            _isLicensed.value = false
            _licenseTier.value = "FREE"
            _licenseExpiresAt.value = "Lifetime"
            _customerName.value = ""
            checkTrialStatus()
            onResult(true, "Device unlinked successfully.")
        }
    }

    /**
     * A null result or one without an update reports false and leaves the current _updateInfo
     * unchanged, so a dialog that is already showing stays until it is dismissed.
     */
    fun checkForUpdates(manual: Boolean = false, onResult: ((Boolean, LicenseManager.UpdateInfo?) -> Unit)? = null) {
        viewModelScope.launch {
            val info = licenseManager.checkUpdate()
            if (info != null && info.hasUpdate) {
                _updateInfo.value = info
                onResult?.invoke(true, info)
            } else {
                onResult?.invoke(false, null)
            }
        }
    }

    /**
     * Setting the value to null is what hides the update dialog until a later check finds an
     * update again.
     */
    fun dismissUpdateDialog() {
        _updateInfo.value = null
    }

    /**
     * The dismissal is keyed by date, so the notice shows again once todayDateString differs from
     * the stored date.
     */
    fun isDonationNoticeDismissedForToday(): Boolean {
        return repository.isDonationNoticeDismissedForToday(todayDateString)
    }

    fun dismissDonationNoticeForToday() {
        repository.setDonationNoticeDismissedDate(todayDateString)
    }

    /**
     * Saves membership, marks today's notice as dismissed, then updates the flow. Later
     * isDonationNoticeDismissedForToday calls return true for the same date.
     */
    fun activateDonationClubMembership() {
        repository.setDonationClubMember(true)
        repository.setDonationNoticeDismissedDate(todayDateString)
        _isDonationClubMember.value = true
    }

    // Picks a random hadith, avoiding the last 15 shown and the current one
    private fun pickNextRandomHadith(excludeCurrentId: Int? = null): Hadith {
        val allHadiths = HadithRepository.hadiths
        if (allHadiths.isEmpty()) {
            // Returned only when the catalog is empty. The placeholder has id 0 and is not saved
            // to the history.
            return Hadith(0, "", "", "", "", "Salah")
        }
        // The history is saved as a comma-separated id list. A missing key gives "", which splits
        // into [""]. mapNotNull then drops every entry that is not a number, leaving an empty
        // list.
        val recentIds = (hadithPrefs.getString("recent_hadith_ids", "") ?: "")
            .split(",")
            .mapNotNull { it.trim().toIntOrNull() }
            .toMutableList()
        // The id to avoid is chosen in order: the explicitly excluded id, then the newest history
        // entry, then the stored last-shown id, then -1, which matches no hadith.
        val lastId = excludeCurrentId ?: recentIds.lastOrNull() ?: hadithPrefs.getInt("last_shown_hadith_id", -1)

        var candidates = allHadiths.filter { it.id !in recentIds && it.id != lastId }
        // Happens when every hadith is in the recent list, for example a catalog of 10 with all 10
        // recent. The history is cleared, and only the last id is still avoided.
        if (candidates.isEmpty()) {
            candidates = allHadiths.filter { it.id != lastId }
            recentIds.clear()
        }
        // randomOrNull is null only for a one-item catalog whose item equals lastId. In that case,
        // that same hadith is shown again.
        val picked = candidates.randomOrNull() ?: allHadiths.random()

        recentIds.add(picked.id)
        // Keeps only the newest 15 ids: the oldest sit at index 0, so adding a 16th id drops the
        // first one.
        while (recentIds.size > 15) {
            recentIds.removeAt(0)
        }
        // apply() writes in the background, and the in-memory preferences are updated immediately
        // for the next pick.
        hadithPrefs.edit()
            .putInt("last_shown_hadith_id", picked.id)
            .putString("recent_hadith_ids", recentIds.joinToString(","))
            .apply()
        return picked
    }

    /**
     * Returns the current featured hadith without picking a new one. Only refreshFeaturedHadith
     * advances it.
     */
    fun getDailyHadith(): Hadith {
        return _featuredHadith.value
    }

    fun refreshFeaturedHadith() {
        // Stops speech first, because any audio playing belongs to the hadith about to be
        // replaced.
        stopSpeaking()
        _featuredHadith.value = pickNextRandomHadith(_featuredHadith.value.id)
    }

    fun selectSurah(surah: Surah?) {
        _selectedSurah.value = surah
    }

    /**
     * Works from the preference snapshot at call time, so a setting saved just before the call is
     * used without any collection.
     */
    fun getDailyPrayerTimes(date: Date = Date()): DailyPrayerTimes {
        val prefs = repository.userPreferences.value
        return PrayerTimesCalculator.calculate(
            date = date,
            latitude = prefs.location.latitude,
            longitude = prefs.location.longitude,
            method = prefs.calculationMethod,
            juristicMethod = prefs.juristicMethod,
            timetableMode = prefs.timetableMode,
            mosqueSchedule = prefs.mosqueSchedule
        )
    }

    /**
     * Checks today's six slots in order and returns the first one whose adhan, or for obligatory
     * slots whose salah, is still in the future. If none is left, it counts down to tomorrow's
     * Fajr. progress is the fraction of the current waiting period that has already passed.
     */
    fun getNextPrayerInfo(nowMillis: Long = System.currentTimeMillis()): NextPrayerInfo {
        val today = getDailyPrayerTimes(Date(nowMillis))
        // On Fridays, the midday slot uses Jumah times instead of Dhuhr.
        val jumahOrDhuhrType = if (today.isFriday) PrayerType.JUMAH else PrayerType.DHUHR
        val jumahOrDhuhrAdhan = if (today.isFriday) today.jumahAdhanMillis else today.dhuhrAdhanMillis
        val jumahOrDhuhrSalah = if (today.isFriday) today.jumahSalahMillis else today.dhuhrSalahMillis

        // Sunrise has isObligatory false and equal adhan and salah times, so only the adhan check
        // can select it.
        val sequence = listOf(
            PrayerTiming(PrayerType.FAJR, today.fajrAdhanMillis, today.fajrSalahMillis, true),
            PrayerTiming(PrayerType.SUNRISE, today.sunriseMillis, today.sunriseMillis, false),
            PrayerTiming(jumahOrDhuhrType, jumahOrDhuhrAdhan, jumahOrDhuhrSalah, true),
            PrayerTiming(PrayerType.ASR, today.asrAdhanMillis, today.asrSalahMillis, true),
            PrayerTiming(PrayerType.MAGHRIB, today.maghribAdhanMillis, today.maghribSalahMillis, true),
            PrayerTiming(PrayerType.ISHA, today.ishaAdhanMillis, today.ishaSalahMillis, true)
        )

        // Check today's sequences
        for (i in sequence.indices) {
            val current = sequence[i]
            // Fajr has no earlier slot, so its waiting period starts six hours before its adhan.
            // Example: with Fajr adhan at 05:00 and now 02:00, the start is 23:00, giving 3h
            // elapsed of 6h and progress 0.5.
            val previousSalahMillis = if (i > 0) sequence[i - 1].salahMillis else today.fajrAdhanMillis - (6 * 3600 * 1000L)
            
            // 1. Is the Adhan still ahead?
            if (current.adhanMillis > nowMillis) {
                // coerceAtLeast(1) keeps the division defined when two times coincide. Example:
                // Dhuhr adhan 13:00, sunrise 06:30, now 10:45 gives 4.25h elapsed of 6.5h,
                // progress ≈0.654, and "02:15:00" remaining.
                val totalDur = (current.adhanMillis - previousSalahMillis).coerceAtLeast(1L)
                val elapsedDur = (nowMillis - previousSalahMillis).coerceAtLeast(0L)
                val progress = (elapsedDur.toFloat() / totalDur.toFloat()).coerceIn(0f, 1f)
                val remMillis = current.adhanMillis - nowMillis
                
                return NextPrayerInfo(
                    prayerType = current.type,
                    formattedTime = formatTime(current.adhanMillis),
                    timeRemainingMillis = remMillis,
                    formattedRemaining = formatCountdown(remMillis),
                    progress = progress,
                    isSalahNext = false,
                    formattedAdhanTime = formatTime(current.adhanMillis),
                    formattedSalahTime = formatTime(current.salahMillis)
                )
            }
            
            // 2. Is Adhan passed but we are still before Salah (waiting for mosque Iqamah)?
            if (current.isObligatory && current.salahMillis > nowMillis) {
                // Here progress runs from Adhan to salah, and isSalahNext tells the UI
                // that the Adhan has already sounded.
                val totalDur = (current.salahMillis - current.adhanMillis).coerceAtLeast(1L)
                // Example: adhan 13:00, salah 13:20, now 13:05 gives 5 of 20 minutes elapsed,
                // progress 0.25, and "15:00" remaining.
                val elapsedDur = (nowMillis - current.adhanMillis).coerceAtLeast(0L)
                val progress = (elapsedDur.toFloat() / totalDur.toFloat()).coerceIn(0f, 1f)
                val remMillis = current.salahMillis - nowMillis
                
                return NextPrayerInfo(
                    prayerType = current.type,
                    formattedTime = formatTime(current.salahMillis),
                    timeRemainingMillis = remMillis,
                    formattedRemaining = formatCountdown(remMillis),
                    progress = progress,
                    isSalahNext = true,
                    formattedAdhanTime = formatTime(current.adhanMillis),
                    formattedSalahTime = formatTime(current.salahMillis)
                )
            }
        }

        // If all prayers for today are passed, get Fajr of tomorrow
        val calTomorrow = Calendar.getInstance()
        // Adding one to DAY_OF_YEAR moves into the next month or year as needed, for example 31
        // Dec to 1 Jan.
        calTomorrow.time = Date(nowMillis)
        calTomorrow.add(Calendar.DAY_OF_YEAR, 1)
        val tomorrowTimes = getDailyPrayerTimes(calTomorrow.time)
        val fajrTomorrowMillis = tomorrowTimes.fajrAdhanMillis
        
        // The overnight period runs from today's Isha salah to tomorrow's Fajr adhan. Example:
        // Isha salah 20:30 and Fajr 05:00 give 8.5h, so at 00:45 progress is 0.5.
        val totalDur = (fajrTomorrowMillis - today.ishaSalahMillis).coerceAtLeast(1L)
        val elapsedDur = (nowMillis - today.ishaSalahMillis).coerceAtLeast(0L)
        val progress = (elapsedDur.toFloat() / totalDur.toFloat()).coerceIn(0f, 1f)
        val remMillis = fajrTomorrowMillis - nowMillis
        
        return NextPrayerInfo(
            prayerType = PrayerType.FAJR,
            formattedTime = formatTime(fajrTomorrowMillis),
            timeRemainingMillis = remMillis,
            formattedRemaining = formatCountdown(remMillis),
            progress = progress,
            isSalahNext = false,
            formattedAdhanTime = formatTime(tomorrowTimes.fajrAdhanMillis),
            formattedSalahTime = formatTime(tomorrowTimes.fajrSalahMillis)
        )
    }

    /**
     * Uses the stored location, not a live GPS reading.
     */
    fun getQiblaBearing(): Double {
        val prefs = repository.userPreferences.value
        return QiblaCalculator.calculateQiblaBearing(prefs.location.latitude, prefs.location.longitude)
    }

    fun getDistanceToKaabaKm(): Double {
        val prefs = repository.userPreferences.value
        return QiblaCalculator.calculateDistanceToKaabaKm(prefs.location.latitude, prefs.location.longitude)
    }

    /**
     * Converts today's local Gregorian date to a Hijri string using only integer arithmetic. It
     * first builds a day count from the Gregorian fields, then splits that count into a Hijri
     * year, month and day.
     */
    fun getHijriDateString(): String {
        val cal = Calendar.getInstance()
        var y = cal.get(Calendar.YEAR)
        var m = cal.get(Calendar.MONTH) + 1
        var d = cal.get(Calendar.DAY_OF_MONTH)

        // January and February are treated as months 13 and 14 of the previous year, so 15 Feb
        // 2024 is computed with y=2023 and m=14.
        if (m < 3) {
            y -= 1
            m += 12
        }
        // Century-based correction term added into the day count below.
        val century = (y / 100.0).toInt()
        val correction = 2 - century + (century / 4.0).toInt()
        val jd = (365.25 * (y + 4716)).toInt() + (30.6001 * (m + 1)).toInt() + d + correction - 1524

        // Kotlin Int division truncates, and these steps depend on that truncation to produce
        // whole Hijri year, month and day values.
        val L = jd - 1948440 + 10632
        val N = (L - 1) / 10631
        val L_ = L - 10631 * N + 354
        val J = ((10985 - L_) / 5316) * ((50 * L_) / 17719) + (L_ / 5670) * ((43 * L_) / 15238)
        val L__ = L_ - ((30 - J) / 15) * ((17719 * J) / 50) - (J / 16) * ((15238 * J) / 43) + 29
        val hMonth = (24 * L__) / 709
        val hDay = L__ - (709 * hMonth) / 24
        val hYear = 30 * N + J - 30

        val islamicMonths = arrayOf(
            "Muharram", "Safar", "Rabi' al-Awwal", "Rabi' al-Thani",
            "Jumada al-Awwal", "Jumada al-Thani", "Rajab", "Sha'ban",
            "Ramadan", "Shawwal", "Dhu al-Qi'dah", "Dhu al-Hijjah"
        )
        // coerceIn keeps the array index between 0 and 11 even if hMonth falls outside 1..12.
        val monthName = islamicMonths[(hMonth - 1).coerceIn(0, 11)]
        // Example: hDay 5, hMonth 9, hYear 1445 gives "5 Ramadan 1445 AH".
        return "$hDay $monthName $hYear AH"
    }

    /**
     * Builds the month grid and totals from the given month's records. The streak is computed from
     * the full record list, so it does not depend on the selected month.
     */
    fun getMonthlyStats(yearMonth: String, records: List<PrayerRecord>, allRecordsList: List<PrayerRecord>): MonthlyStats {
        val sdf = SimpleDateFormat("yyyy-MM", Locale.US)
        val cal = Calendar.getInstance()
        // If the string cannot be parsed, the exception is ignored and cal keeps the current date.
        // The title and day count then come from the current month, while day keys are still built
        // from the given string.
        try {
            cal.time = sdf.parse(yearMonth) ?: Date()
        } catch (e: Exception) {}

        val sdfDisplay = SimpleDateFormat("MMMM yyyy", Locale.US)
        val displayTitle = sdfDisplay.format(cal.time)
        // For example, 29 for "2024-02" and 31 for "2024-01".
        val maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH)

        var jamaatFajr = 0
        var jamaatDhuhr = 0
        var jamaatAsr = 0
        var jamaatMaghrib = 0
        var jamaatIsha = 0
        var totalCompleted = 0
        var totalCongregation = 0

        val monthlyList = mutableListOf<DaySummary>()

        val groupedByDate = records.groupBy { it.date }
        val today = todayDateString

        for (day in 1..maxDays) {
            // Produces keys such as "2024-02-05", in the same yyyy-MM-dd form as todayDateString.
            val dayStr = String.format(Locale.US, "%s-%02d", yearMonth, day)
            val dayRecs = groupedByDate[dayStr].orEmpty()

            val dayCompleted = dayRecs.count { it.isCompleted }
            // A congregation record counts only if it is also completed.
            val dayCongregation = dayRecs.count { it.isCompleted && it.inCongregation }

            totalCompleted += dayCompleted
            totalCongregation += dayCongregation

            // The per-prayer counters count completed records whether or not they were in
            // congregation. Jumah is stored as "Dhuhr", so it counts under Dhuhr. A name outside
            // these five adds to the totals but to no counter.
            for (r in dayRecs.filter { it.isCompleted }) {
                when (r.prayerName) {
                    "Fajr" -> jamaatFajr++
                    "Dhuhr" -> jamaatDhuhr++
                    "Asr" -> jamaatAsr++
                    "Maghrib" -> jamaatMaghrib++
                    "Isha" -> jamaatIsha++
                }
            }

            monthlyList.add(
                DaySummary(
                    dayOfMonth = day,
                    dateString = dayStr,
                    completedCount = dayCompleted,
                    congregationCount = dayCongregation,
                    isCurrentDay = (dayStr == today)
                )
            )
        }

        val streak = calculateCurrentStreak(allRecordsList)

        // Five obligatory prayers per day. Example: 30 days give 150, and 120 completed gives 80;
        // toInt() truncates any fraction.
        val maxPossible = maxDays * 5
        val adherence = if (maxPossible > 0) ((totalCompleted.toFloat() / maxPossible.toFloat()) * 100f).toInt() else 0

        // Calendar grid starting offset (0 = Monday, ..., 6 = Sunday)
        val firstDayCal = cal.clone() as Calendar
        // The clone keeps cal unchanged. Example: a month whose 1st is a Thursday (DAY_OF_WEEK 5)
        // gets (5+5)%7 = 3 blank leading cells.
        firstDayCal.set(Calendar.DAY_OF_MONTH, 1)
        val javaDow = firstDayCal.get(Calendar.DAY_OF_WEEK) // 1=Sun, 2=Mon...
        val startOffset = (javaDow + 5) % 7 // Translate to Mon=0...Sun=6

        return MonthlyStats(
            currentMonthName = displayTitle,
            yearMonth = yearMonth,
            totalObligatoryPrayers = maxPossible,
            totalCompleted = totalCompleted,
            totalCongregation = totalCongregation,
            completionPercentage = adherence,
            currentStreakDays = streak,
            fajrCount = jamaatFajr,
            dhuhrCount = jamaatDhuhr,
            asrCount = jamaatAsr,
            maghribCount = jamaatMaghrib,
            ishaCount = jamaatIsha,
            leadingEmptyDays = startOffset,
            days = monthlyList
        )
    }

    /**
     * Counts today if it has at least one completed prayer, without ending the streak when it has
     * none. It then counts earlier days back to the first one below four. Example: today 2,
     * yesterday 5, the day before 4, then 3 gives 3.
     */
    private fun calculateCurrentStreak(allRecords: List<PrayerRecord>): Int {
        // With no records at all, the loop is skipped. Otherwise, any earlier day without records
        // has zero completed and ends the loop.
        if (allRecords.isEmpty()) return 0
        
        val groupedByDate = allRecords.groupBy { it.date }
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val cal = Calendar.getInstance()
        
        cal.time = Date() // Start checking from today backwards

        // Today could be partially complete, so if they have at least 1 prayer completed today, streak continues.
        // If 0 prayers today, we check yesterday.
        var streak = 0
        // Only the first pass gets the more lenient rule for today.
        var isToday = true

        while (true) {
            val dStr = sdf.format(cal.time)
            val dayRecs = groupedByDate[dStr].orEmpty()
            val completedCount = dayRecs.count { it.isCompleted }

            if (isToday) {
                if (completedCount > 0) {
                    streak++
                } else {
                    // 0 done today yet, check yesterday
                }
                isToday = false
            } else {
                // Earlier days need at least 4 completed prayers to count toward the streak
                if (completedCount >= 4) {
                    streak++
                } else {
                    break
                }
            }
            // Subtracting from DAY_OF_YEAR crosses month and year boundaries, for example 1 Jan to
            // 31 Dec.
            cal.add(Calendar.DAY_OF_YEAR, -1)
        }
        return streak
    }

    /**
     * "Jumah" is stored as "Dhuhr", so a Friday marks the same slot Dhuhr uses. Writes always
     * target todayDateString and run asynchronously, and todayRecords reflects them once the
     * repository emits.
     */
    fun togglePrayer(prayerName: String, isCompleted: Boolean, inCongregation: Boolean = false) {
        val storageName = if (prayerName == "Jumah") "Dhuhr" else prayerName
        viewModelScope.launch {
            repository.togglePrayerCompleted(todayDateString, storageName, isCompleted, inCongregation)
        }
    }

    fun toggleCongregation(prayerName: String, inCongregation: Boolean) {
        val storageName = if (prayerName == "Jumah") "Dhuhr" else prayerName
        viewModelScope.launch {
            repository.toggleCongregation(todayDateString, storageName, inCongregation)
        }
    }

    /**
     * Like the other setters below that affect times or alarms, it saves first and then
     * reschedules. This order puts the save before the rescheduling coroutine reads the
     * preferences.
     */
    fun updateTimetableMode(mode: TimetableMode) {
        repository.updateTimetableMode(mode)
        rescheduleAlarms()
    }

    fun updateMosqueSchedule(schedule: MosquePrayerSchedule) {
        repository.updateMosqueSchedule(schedule)
        rescheduleAlarms()
    }

    fun resetMosqueScheduleToDefault() {
        repository.resetMosqueScheduleToDefault()
        rescheduleAlarms()
    }

    fun updateLocation(city: String, country: String, lat: Double, lng: Double, isAuto: Boolean = false) {
        repository.updateLocation(
            UserLocation(
                cityName = city,
                country = country,
                latitude = lat,
                longitude = lng,
                isAutoGps = isAuto
            )
        )
        rescheduleAlarms()
    }

    fun updateCalculationMethod(method: CalculationMethod) {
        repository.updateCalculationMethod(method)
        rescheduleAlarms()
    }

    fun updateJuristicMethod(method: JuristicMethod) {
        repository.updateJuristicMethod(method)
        rescheduleAlarms()
    }

    fun updateNotification(prayerName: String, enabled: Boolean) {
        repository.updateNotificationSetting(prayerName, enabled)
        rescheduleAlarms()
    }

    fun updateNotificationOffset(minutes: Int) {
        repository.updateNotificationOffset(minutes)
        rescheduleAlarms()
    }

    fun updateLoudAlarmEnabled(enabled: Boolean) {
        repository.updateLoudAlarmEnabled(enabled)
        rescheduleAlarms()
    }

    /**
     * Theme and language do not affect prayer times, so no alarms are rescheduled.
     */
    fun updateTheme(themeMode: String) {
        repository.updateThemeMode(themeMode)
    }

    fun updateLanguage(langCode: String) {
        repository.updateLanguage(langCode)
    }

    /**
     * compassState comes from the same compassManager, so its values are tied to this start/stop
     * pair.
     */
    fun startCompass() {
        compassManager.startListening()
    }

    fun stopCompass() {
        compassManager.stopListening()
    }

    /**
     * Example: "2024-12" with +1 gives "2025-01", and -2 on "2024-01" gives "2023-11". A parse
     * failure resets the value to the current month.
     */
    fun changeMonth(offsetMonths: Int) {
        val sdf = SimpleDateFormat("yyyy-MM", Locale.US)
        try {
            val date = sdf.parse(_selectedYearMonth.value) ?: Date()
            val cal = Calendar.getInstance()
            cal.time = date
            cal.add(Calendar.MONTH, offsetMonths)
            _selectedYearMonth.value = sdf.format(cal.time)
        } catch(e: Exception) {
            _selectedYearMonth.value = currentYearMonth()
        }
    }

    fun resetToCurrentMonth() {
        _selectedYearMonth.value = currentYearMonth()
    }

    /**
     * Tries three sources in order: the fused provider's cached location, then the platform
     * LocationManager's last known fix, then a fresh high-accuracy request. The first non-null
     * result is applied, and if every source returns null, the stored location does not change.
     */
    fun detectGpsLocation() {
        val app = getApplication<Application>()
        try {
            val fusedClient = LocationServices.getFusedLocationProviderClient(app)
            
            // 1. Check if cached last known location exists
            fusedClient.lastLocation.addOnSuccessListener { location: Location? ->
                if (location != null) {
                    applyDetectedLocation(app, location.latitude, location.longitude)
                } else {
                    // 2. Try Android standard location manager fallback
                    val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                    // The GPS provider is tried first, and the network provider is used only when
                    // GPS has no fix.
                    val bestLocation: Location? = locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                        ?: locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

                    if (bestLocation != null) {
                        applyDetectedLocation(app, bestLocation.latitude, bestLocation.longitude)
                    } else {
                        // 3. Request a fresh high-accuracy location
                        fusedClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null)
                            .addOnSuccessListener { currentLoc: Location? ->
                                if (currentLoc != null) {
                                    applyDetectedLocation(app, currentLoc.latitude, currentLoc.longitude)
                                }
                            }
                    }
                }
            }
        } catch (e: SecurityException) {
            // Missing permission snuck through
        }
    }

    private fun applyDetectedLocation(context: Context, lat: Double, lng: Double) {
        // Runs the DetectedLocationGeocoder block on the IO dispatcher, passing it the context,
        // the coordinates and this ViewModel.
        viewModelScope.launch(Dispatchers.IO, block = DetectedLocationGeocoder(context, lat, lng, this))
    }

    /**
     * Recomputes only today's times from the current preference snapshot, then passes both the
     * times and the preferences to the notification scheduler. This runs on the IO dispatcher so
     * the UI thread is not blocked.
     */
    private fun rescheduleAlarms() {
        viewModelScope.launch(Dispatchers.IO) {
            val app = getApplication<Application>()
            val prefs = repository.userPreferences.value
            val times = PrayerTimesCalculator.calculate(
                date = Date(),
                latitude = prefs.location.latitude,
                longitude = prefs.location.longitude,
                method = prefs.calculationMethod,
                juristicMethod = prefs.juristicMethod,
                timetableMode = prefs.timetableMode,
                mosqueSchedule = prefs.mosqueSchedule
            )
            PrayerNotificationHelper.schedulePrayerAlarms(app, times, prefs)
        }
    }

    /**
     * The id tags the utterance, which lets the UI match currentSpeakingId against the item being
     * read.
     */
    fun speakText(id: String, text: String, langCode: String) {
        ttsHelper.speak(id, text, langCode)
    }

    fun stopSpeaking() {
        ttsHelper.stop()
    }

    private val _activeSalahAlarm = MutableStateFlow<SalahAlarmDetailsState?>(null)
    val activeSalahAlarm = _activeSalahAlarm.asStateFlow()

    fun showSalahAlarmDetails(
        rawPrayerName: String,
        formattedTime: String = "",
        notificationId: Int = 0,
        isLoudAlarm: Boolean = false
    ) {
        // Checks run in order and the first match wins, with Jumah checked before Dhuhr. Any name
        // that matches none of them falls back to "Fajr". Example: "Isha Iqamah" gives Isha with
        // isSalah true.
        val standardName = when {
            rawPrayerName.contains("Fajr", true) -> "Fajr"
            rawPrayerName.contains("Jumah", true) || rawPrayerName.contains("Juma", true) -> "Jumah"
            rawPrayerName.contains("Dhuhr", true) || rawPrayerName.contains("Zuhr", true) -> "Dhuhr"
            rawPrayerName.contains("Asr", true) -> "Asr"
            rawPrayerName.contains("Maghrib", true) -> "Maghrib"
            rawPrayerName.contains("Isha", true) -> "Isha"
            else -> "Fajr"
        }
        
        // The two flags are independent: a name may set both, one, or neither.
        val isAdhan = rawPrayerName.contains("Adhan", true)
        val isSalah = rawPrayerName.contains("Salah", true) || rawPrayerName.contains("Iqamah", true)

        _activeSalahAlarm.value = SalahAlarmDetailsState(
            rawPrayerName = rawPrayerName,
            canonicalPrayerName = standardName,
            formattedTime = formattedTime,
            notificationId = notificationId,
            isLoudAlarm = isLoudAlarm,
            isAdhan = isAdhan,
            isSalah = isSalah
        )
    }

    fun dismissSalahAlarmDetails() {
        _activeSalahAlarm.value = null
    }

    /**
     * Uses the device's default time zone. Examples: 00:05 gives "12:05 AM", 12:00 gives "12:00
     * PM", and 13:30 gives "01:30 PM".
     */
    private fun formatTime(millis: Long): String {
        val cal = Calendar.getInstance()
        cal.timeInMillis = millis
        val hours = cal.get(Calendar.HOUR_OF_DAY)
        val mins = cal.get(Calendar.MINUTE)
        val amPm = if (hours >= 12) "PM" else "AM"
        val h12 = if (hours == 0) 12 else if (hours > 12) hours - 12 else hours
        return String.format(Locale.US, "%02d:%02d %s", h12, mins, amPm)
    }

    private fun formatCountdown(remainingMillis: Long): String {
        // Negative remaining time is clamped, so it shows "00:00". Example: 3,725,000 ms is 3725
        // s, which gives "01:02:05"; under an hour the hours are dropped, as in "45:10".
        val totalSeconds = (remainingMillis / 1000).coerceAtLeast(0L)
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        
        return if (hours > 0) {
            String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }

    /**
     * Same "yyyy-MM" pattern that changeMonth parses.
     */
    private fun currentYearMonth(): String {
        return SimpleDateFormat("yyyy-MM", Locale.US).format(Date())
    }

    override fun onCleared() {
        super.onCleared()
        // viewModelScope is cancelled when the ViewModel is cleared, which stops the ticker and
        // collectors. The TTS engine is not part of that scope, so it is shut down here.
        ttsHelper.shutdown()
    }
}
