package com.dorromex.npbywpm.ui

/**
 * Per-prayer counts and completion totals for one month, with days listed in order after
 * leadingEmptyDays blank calendar cells.
 */
data class MonthlyStats(
    val currentMonthName: String,
    val yearMonth: String,
    val totalObligatoryPrayers: Int,
    val totalCompleted: Int,
    val totalCongregation: Int,
    val completionPercentage: Int,
    val currentStreakDays: Int,
    val fajrCount: Int,
    val dhuhrCount: Int,
    val asrCount: Int,
    val maghribCount: Int,
    val ishaCount: Int,
    val leadingEmptyDays: Int, // How many spaces to leave blank at the start of the calendar
    val days: List<DaySummary>
)
