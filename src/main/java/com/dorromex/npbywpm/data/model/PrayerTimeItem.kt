/*
 * Carries one prayer's time, its preformatted text and the next, passed, completed and
 * congregation flags, all false by default.
 */
package com.dorromex.npbywpm.data.model

data class PrayerTimeItem(
    val type: PrayerType,
    val timeMillis: Long,
    val formattedTime: String,
    val isNext: Boolean = false,
    val isPassed: Boolean = false,
    val isCompleted: Boolean = false,
    val inCongregation: Boolean = false
)
