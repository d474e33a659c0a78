package com.dorromex.npbywpm.data.model

/**
 * Single verse from a Surah.
 * Translations are stored in a map keyed by language code.
 */
data class Ayah(
    val number: Int,
    val arabic: String,
    val transliteration: String,
    val translation: String,                    // fallback translation
    val translations: Map<String, String> = emptyMap()  // langCode -> translation
) {
    /** Returns the translation for the given language code, or the fallback translation */
    fun getTranslationFor(langCode: String): String =
        translations[langCode] ?: translation
}
