/*
 * Holds one prayer's display data: names, rakat counts, recitation texts, ordered rakat segments,
 * and a virtue with its reference.
 */
package com.dorromex.npbywpm.data.model

data class SalahRakatInfo(
    val prayerName: String,
    val arabicName: String,
    val totalRakats: Int,
    val fardhRakats: Int,
    val summary: String,
    val recitationStyle: String,
    val recitationShort: String,
    val recitationDetail: String,
    val segments: List<RakatSegment>,
    val virtues: String,
    val hadithRef: String
)
