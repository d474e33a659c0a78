/*
 * Holds one prayer's type, its adhan and salah times in milliseconds, and whether it is
 * obligatory.
 */
package com.dorromex.npbywpm.ui

import com.dorromex.npbywpm.data.model.PrayerType

data class PrayerTiming(
    val type: PrayerType,
    val adhanMillis: Long,
    val salahMillis: Long,
    val isObligatory: Boolean
)
