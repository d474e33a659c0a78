/*
 * Ranks rakat by obligation level, pairing each level with English and Arabic titles, a Compose
 * display colour and a mandatory flag.
 */
package com.dorromex.npbywpm.data.model

import androidx.compose.ui.graphics.Color

enum class RakatClassification(
    val title: String,
    val arabicTitle: String,
    val color: Color,
    val isMandatory: Boolean
) {
    /**
     * Colours are 0xAARRGGBB values with alpha FF, so every entry is fully opaque.
     */
    FARDH(
        title = "Fardh",
        arabicTitle = "فرض",
        color = Color(0xFF10B981),
        isMandatory = true
    ),
    SUNNAH_MUAKKADAH(
        title = "Sunnah Mu'akkadah",
        arabicTitle = "سنة مؤكدة",
        color = Color(0xFF38BDF8),
        isMandatory = false
    ),
    SUNNAH_GHAYR_MUAKKADAH(
        title = "Sunnah Ghayr Mu'akkadah",
        arabicTitle = "سنة غير مؤكدة",
        color = Color(0xFFA78BFA),
        isMandatory = false
    ),
    /**
     * Of the five entries, only FARDH and WITR_WAJIB are marked mandatory.
     */
    WITR_WAJIB(
        title = "Witr Wajib",
        arabicTitle = "وتر واجب",
        color = Color(0xFFF59E0B),
        isMandatory = true
    ),
    NAFL(
        title = "Nafl",
        arabicTitle = "نفل",
        color = Color(0xFF94A3B8),
        isMandatory = false
    )
}
