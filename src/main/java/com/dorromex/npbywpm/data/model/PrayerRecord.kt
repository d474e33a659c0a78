package com.dorromex.npbywpm.data.model

/**
 * The completion time defaults to the moment the record is created, not to the date field.
 */
data class PrayerRecord(
    val id: Long = 0,
    val date: String,
    val prayerName: String,
    val isCompleted: Boolean = false,
    val inCongregation: Boolean = false,
    val completedAt: Long = System.currentTimeMillis()
)
