/*
 * Per-prayer summary of completed days out of totalDays, with names and display color.
 */
package com.dorromex.npbywpm.ui.screens

import androidx.compose.ui.graphics.Color

data class PrayerConsistencyItem(
    val name: String,
    val arabicName: String,
    val completedCount: Int,
    val totalDays: Int,
    val color: Color,
)
