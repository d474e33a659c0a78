package com.dorromex.npbywpm.data.repository

/**
 * The user's stored settings, as PrayerRepository.loadPreferences reads them.
 */
data class AppPreferences(
    val location: UserLocation,
    val calculationMethod: CalculationMethod,
    val juristicMethod: JuristicMethod,
    val timetableMode: TimetableMode,
    val mosqueSchedule: MosquePrayerSchedule,
    val fajrNotification: Boolean,
    val dhuhrNotification: Boolean,
    val asrNotification: Boolean,
    val maghribNotification: Boolean,
    val ishaNotification: Boolean,
    val notificationOffsetMinutes: Int,
    val themeMode: String,
    val selectedLanguageCode: String,
    val isLoudAlarmEnabled: Boolean
)

data class UserLocation(
    val cityName: String,
    val country: String,
    val latitude: Double,
    val longitude: Double,
    val isAutoGps: Boolean
)

/**
 * Sun depression angles below the horizon for Fajr and Isha, in degrees.
 */
enum class CalculationMethod(val label: String, val fajrAngle: Double, val ishaAngle: Double) {
    KARACHI("University of Islamic Sciences, Karachi", 18.0, 18.0),
    MWL("Muslim World League", 18.0, 17.0),
    ISNA("Islamic Society of North America", 15.0, 15.0),
    EGYPT("Egyptian General Authority of Survey", 19.5, 17.5),
    TEHRAN("Institute of Geophysics, Tehran", 17.7, 14.0)
}

/**
 * Asr begins when an object's shadow is this many times its length, plus its noon shadow.
 */
enum class JuristicMethod(val label: String, val asrShadowMultiplier: Double) {
    SHAFI("Standard (Shafi'i, Maliki, Hanbali)", 1.0),
    HANAFI("Hanafi", 2.0)
}

/**
 * MOSQUE: computed times with mosque rules; ASTRONOMICAL: computed times; CUSTOM: the mosque
 * schedule as entered.
 */
enum class TimetableMode(val label: String) {
    MOSQUE("Mosque Timetable"),
    ASTRONOMICAL("Astronomical"),
    CUSTOM("Custom Mosque Schedule")
}
