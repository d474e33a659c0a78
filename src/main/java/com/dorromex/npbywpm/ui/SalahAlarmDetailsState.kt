package com.dorromex.npbywpm.ui

/**
 * Keeps both the raw and canonical prayer name; formattedTime defaults empty.
 */
data class SalahAlarmDetailsState(
    val rawPrayerName: String,
    val canonicalPrayerName: String,
    val formattedTime: String = "",
    val notificationId: Int = 0,
    val isLoudAlarm: Boolean = false,
    val isAdhan: Boolean = false,     // Indicates if this is an Adhan event
    val isSalah: Boolean = false      // Indicates if this is a Salah event
)
