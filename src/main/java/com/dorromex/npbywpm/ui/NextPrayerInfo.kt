package com.dorromex.npbywpm.ui

import com.dorromex.npbywpm.data.model.PrayerType

// Data class to hold the information for the next prayer
data class NextPrayerInfo(
    val prayerType: PrayerType,
    val formattedTime: String,
    val timeRemainingMillis: Long,
    val formattedRemaining: String,
    val progress: Float,
    val isSalahNext: Boolean = false,
    val formattedAdhanTime: String = formattedTime,
    val formattedSalahTime: String = formattedTime
)
