/*
 * Lists the prayer and time slots, each with an English display name and an Arabic name.
 */
package com.dorromex.npbywpm.data.model

enum class PrayerType(val displayName: String, val arabicName: String) {
    FAJR("Fajr", "الفجر"),
    SUNRISE("Sunrise", "الشروق"),
    DHUHR("Dhuhr", "الظهر"),
    JUMAH("Jumah", "الجمعة"),
    ASR("Asr", "العصر"),
    MAGHRIB("Maghrib", "المغرب"),
    ISHA("Isha", "العشاء"),
    TAHAJJUD("Tahajjud", "التهجد")
}
