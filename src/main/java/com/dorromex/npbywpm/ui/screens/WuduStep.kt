/*
 * Immutable value record of one wudu step for the screens.
 */
package com.dorromex.npbywpm.ui.screens

/**
 * Only the three supplication fields are optional, and they default to null.
 */
data class WuduStep(
    val stepNumber: Int,
    val titleEnglish: String,
    val titleArabic: String,
    val isFardh: Boolean,
    val repetitions: String,
    val iconEmoji: String,
    val instruction: String,
    val detailedMethod: String,
    val arabicSupplication: String? = null,
    val transliteration: String? = null,
    val supplicationMeaning: String? = null,
    val mistakeToAvoid: String
)
