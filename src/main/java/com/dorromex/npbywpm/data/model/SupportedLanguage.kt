/*
 * Lists the eight offered languages, each with a code, an English name, a name in its own script
 * and a flag emoji, and maps a code back to its language with English as fallback.
 */
package com.dorromex.npbywpm.data.model

enum class SupportedLanguage(
    val code: String,
    val displayName: String,
    val nativeName: String,
    val flag: String
) {
    ENGLISH(
        code = "en",
        displayName = "English",
        nativeName = "English",
        flag = "🇬🇧"
    ),
    BANGLA(
        code = "bn",
        displayName = "Bangla",
        nativeName = "বাংলা",
        flag = "🇧🇩"
    ),
    ASSAMESE(
        code = "as",
        displayName = "Assamese",
        nativeName = "\u0985\u09b8\u09ae\u09c0\u09af\u09bc\u09be",
        flag = "🇮🇳"
    ),
    /**
     * Shares its flag with ASSAMESE, so flag alone cannot tell these two apart; code is what
     * fromCode matches on.
     */
    HINDI(
        code = "hi",
        displayName = "Hindi",
        nativeName = "हिंदी",
        flag = "🇮🇳"
    ),
    URDU(
        code = "ur",
        displayName = "Urdu",
        nativeName = "اردو",
        flag = "🇵🇰"
    ),
    INDONESIAN(
        code = "id",
        displayName = "Indonesian",
        nativeName = "Bahasa Indonesia",
        flag = "🇮🇩"
    ),
    TURKISH(
        code = "tr",
        displayName = "Turkish",
        nativeName = "Türkçe",
        flag = "🇹🇷"
    ),
    FRENCH(
        code = "fr",
        displayName = "French",
        nativeName = "Français",
        flag = "🇫🇷"
    );

    companion object {
        fun fromCode(code: String): SupportedLanguage {
            // Case is ignored and the first match in declaration order wins; any code not listed
            // falls back to ENGLISH, so the result is never null: "BN" gives BANGLA and "de" gives
            // ENGLISH.
            return values().firstOrNull { it.code.equals(code, ignoreCase = true) } ?: ENGLISH
        }
    }
}
