/*
 * Room table row recording whether one prayer on one date was done, and whether in congregation.
 */
package com.dorromex.npbywpm.data.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index permits only one row per date and prayerName pair.
 */
@Entity(tableName = "prayer_records", indices = [Index(value = ["date", "prayerName"], unique = true)])
data class PrayerRecord(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val date: String,
    val prayerName: String,
    val isCompleted: Boolean = false,
    val inCongregation: Boolean = false,
    val completedAt: Long = System.currentTimeMillis()
)
