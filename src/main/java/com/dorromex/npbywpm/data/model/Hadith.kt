package com.dorromex.npbywpm.data.model

/**
 * A single Hadith entry.
 * Translations/topics stored in maps keyed by language code for multi-language support.
 */
data class Hadith(
    val id: Int,
    val arabic: String,
    val translation: String,                  // fallback translation
    val narrator: String,
    val bookReference: String,
    val topic: String,                        // fallback topic
    val translations: Map<String, String> = emptyMap(),
    val localizedTopics: Map<String, String> = emptyMap()
) {
    /**
     * A missing langCode entry falls back to the single translation field.
     */
    fun getTranslationFor(langCode: String): String =
        translations[langCode] ?: translation

    /**
     * Uses the same fallback rule, returning topic when localizedTopics lacks langCode.
     */
    fun getTopicFor(langCode: String): String =
        localizedTopics[langCode] ?: topic
}
