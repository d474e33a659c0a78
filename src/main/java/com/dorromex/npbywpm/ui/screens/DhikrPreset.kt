/*
 * Immutable record of one dhikr phrase with its meaning, virtue and target count.
 */
package com.dorromex.npbywpm.ui.screens

data class DhikrPreset(
    val id: String,
    val arabic: String,
    val transliteration: String,
    val meaning: String,
    val target: Int,
    val virtue: String
)
