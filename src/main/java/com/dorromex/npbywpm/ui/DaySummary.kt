package com.dorromex.npbywpm.ui

/**
 * One calendar cell of MonthlyStats: the day's completed and in-congregation prayer counts.
 */
data class DaySummary(
    val dayOfMonth: Int,
    val dateString: String,
    val completedCount: Int,
    val congregationCount: Int,
    val isCurrentDay: Boolean
)
