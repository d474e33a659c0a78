/*
 * Value holder for one prayer entry, compared by all fields; hasAdhanAndSalah defaults true,
 * isFriday false.
 */
package com.dorromex.npbywpm.ui.screens

import androidx.compose.ui.graphics.Color

data class PrayerItemData(
    val name: String,
    val arabicName: String,
    val adhanMillis: Long,
    val salahMillis: Long,
    val themeColor: Color,
    val isObligatory: Boolean,
    val hasAdhanAndSalah: Boolean = true,
    val isFriday: Boolean = false
)
