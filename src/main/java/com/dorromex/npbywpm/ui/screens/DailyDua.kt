/*
 * Immutable record for one dua entry: Arabic text, transliteration, translation, category,
 * reference and virtue.
 */
package com.dorromex.npbywpm.ui.screens

data class DailyDua(
    val id: String,
    val title: String,
    val category: String,
    val arabic: String,
    val transliteration: String,
    val translation: String,
    val reference: String,
    val virtue: String
)
