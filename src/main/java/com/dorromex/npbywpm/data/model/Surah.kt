package com.dorromex.npbywpm.data.model

/**
 * One surah of the Quran with its ayahs in order.
 * Meanings of the name are stored in a map keyed by language code, as Ayah stores its translations.
 */
data class Surah(
    val number: Int,
    val nameArabic: String,
    val nameEnglish: String,
    val meaning: String,                          // fallback meaning of the name
    val ayahs: List<Ayah>,
    val localizedMeanings: Map<String, String> = emptyMap()  // langCode -> meaning
) {
    /** Returns the meaning for the given language code, or the fallback meaning */
    fun getMeaningFor(langCode: String): String =
        localizedMeanings[langCode] ?: meaning
}
