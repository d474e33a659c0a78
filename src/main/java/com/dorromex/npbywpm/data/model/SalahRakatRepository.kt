/*
 * Supplies a fixed in-memory table of six prayer entries and a lookup by name over it. allSalahs
 * is built once, when the object is first used, from SalahRakatInfo values written inline.
 * getInfoForPrayer searches that list and returns the matching entry or null. Nothing is read from
 * outside, so every count, label and text comes from the literals here, and changing a prayer
 * means editing its entry in this list.
 */
package com.dorromex.npbywpm.data.model

// ── Data Repository ──────────────────────────────────────────────────────────
object SalahRakatRepository {
    /**
     * The entries are in the order Fajr, Dhuhr, Asr, Maghrib, Isha, Jumah, and callers iterating
     * the list get them in that order. totalRakats, fardhRakats and summary are stored apart from
     * segments, and nothing recomputes or checks them, so they must be kept in step by hand. In
     * every entry here, the first arguments of the segments add up to totalRakats, and those of
     * the FARDH segments add up to fardhRakats: Isha gives 4+4+2+2+3+2 = 17 total and 4 fardh, and
     * Maghrib gives 3+2+2 = 7 total and 3 fardh. Adding, removing or resizing a segment without
     * also updating those two numbers and the summary string leaves the entry contradicting
     * itself. Each prayerName is distinct even when case is ignored, which getInfoForPrayer relies
     * on to find a single entry.
     */
    val allSalahs = listOf(
        // 1. Fajr (Dawn Prayer)
        SalahRakatInfo(
            prayerName = "Fajr",
            arabicName = "الفجر",
            totalRakats = 4,
            fardhRakats = 2,
            summary = "2 Sunnah • 2 Fardh",
            recitationStyle = "Loud (Jahri) recitation in 2 Fardh",
            recitationShort = "🎙️ Loud (Jahri)",
            recitationDetail = "Both 2 Fardh Rak'ahs recited aloud (Jahri) in congregation or individually.",
            segments = listOf(
                RakatSegment(2, RakatClassification.SUNNAH_MUAKKADAH, "Before Fardh", "Highly emphasized. Never missed by Prophet Muhammad (ﷺ), even when traveling."),
                RakatSegment(2, RakatClassification.FARDH, "Obligatory", "Recited aloud (Jahri) in congregation and individual prayer.")
            ),
            virtues = "The two Sunnah Rak'ahs before dawn are better than this entire world and all that is within it.",
            hadithRef = "Sahih Muslim 725"
        ),

        // 2. Dhuhr (Midday Prayer)
        SalahRakatInfo(
            prayerName = "Dhuhr",
            arabicName = "الظهر",
            totalRakats = 12,
            fardhRakats = 4,
            summary = "4 Sunnah • 4 Fardh • 2 Sunnah • 2 Nafl",
            recitationStyle = "Silent (Sirri) recitation in all Rak'ahs",
            recitationShort = "🔇 Silent (Sirri)",
            recitationDetail = "All 4 Fardh and Sunnah Rak'ahs recited quietly (Sirri).",
            segments = listOf(
                RakatSegment(4, RakatClassification.SUNNAH_MUAKKADAH, "Before Fardh", "Prayed with 1 Tasleem or 2+2. The gates of heaven are opened at this hour."),
                RakatSegment(4, RakatClassification.FARDH, "Obligatory", "Recited silently (Sirri) throughout all 4 Rak'ahs."),
                RakatSegment(2, RakatClassification.SUNNAH_MUAKKADAH, "After Fardh", "Emphasized regular Sunnah."),
                RakatSegment(2, RakatClassification.NAFL, "Optional", "Voluntary devotion for extra reward.")
            ),
            virtues = "Whoever observes twelve Sunnah Rak'ahs daily (including 4 before Dhuhr and 2 after), Allah builds a house for them in Paradise.",
            hadithRef = "Sahih Muslim 728"
        ),

        // 3. Asr (Afternoon Prayer)
        SalahRakatInfo(
            prayerName = "Asr",
            arabicName = "العصر",
            totalRakats = 8,
            fardhRakats = 4,
            summary = "4 Sunnah • 4 Fardh",
            recitationStyle = "Silent (Sirri) recitation in all Rak'ahs",
            recitationShort = "🔇 Silent (Sirri)",
            recitationDetail = "The middle prayer (As-Salah al-Wusta) recited quietly (Sirri) throughout.",
            segments = listOf(
                RakatSegment(4, RakatClassification.SUNNAH_GHAYR_MUAKKADAH, "Before Fardh", "Recommended Sunnah prayer before the Fardh prayer begins."),
                RakatSegment(4, RakatClassification.FARDH, "Obligatory", "The Middle Prayer (As-Salah al-Wusta) recited silently. No voluntary prayers after it until sunset.")
            ),
            virtues = "May Allah have mercy upon one who prays four Rak'ahs before Asr.",
            hadithRef = "Sunan Abi Dawud 1271"
        ),

        // 4. Maghrib (Sunset Prayer)
        SalahRakatInfo(
            prayerName = "Maghrib",
            arabicName = "المغرب",
            totalRakats = 7,
            fardhRakats = 3,
            summary = "3 Fardh • 2 Sunnah • 2 Nafl",
            recitationStyle = "Loud (Jahri) in 1st & 2nd, Silent in 3rd",
            recitationShort = "🎙️ Loud & Silent",
            recitationDetail = "1st & 2nd Fardh recited aloud (Jahri), 3rd Fardh recited silently (Sirri).",
            segments = listOf(
                RakatSegment(3, RakatClassification.FARDH, "Obligatory", "Recited aloud in first two Rak'ahs, silent in third Rak'ah."),
                RakatSegment(2, RakatClassification.SUNNAH_MUAKKADAH, "After Fardh", "Highly recommended regular Sunnah prayed immediately after Fardh."),
                RakatSegment(2, RakatClassification.NAFL, "Optional (Awwabin)", "Voluntary prayer after Sunnah.")
            ),
            virtues = "Whoever prays six Rak'ahs after Maghrib (Sunnah + Nafl) without speaking evil between them, it equals twelve years of worship.",
            hadithRef = "Jami' at-Tirmidhi 435"
        ),

        // 5. Isha (Night Prayer)
        SalahRakatInfo(
            prayerName = "Isha",
            arabicName = "العشاء",
            totalRakats = 17,
            fardhRakats = 4,
            summary = "4 Sunnah • 4 Fardh • 2 Sunnah • 2 Nafl • 3 Witr • 2 Nafl",
            recitationStyle = "Loud (1st & 2nd) • Silent (3rd & 4th) • Witr with Qunoot",
            recitationShort = "🎙️ Loud & Silent + Witr",
            recitationDetail = "1st & 2nd Fardh aloud (Jahri), 3rd & 4th silent (Sirri), 3 Witr with Dua Qunoot.",
            segments = listOf(
                RakatSegment(4, RakatClassification.SUNNAH_GHAYR_MUAKKADAH, "Before Fardh", "Recommended Sunnah prior to obligatory prayer."),
                RakatSegment(4, RakatClassification.FARDH, "Obligatory", "First two Rak'ahs recited aloud, remaining two recited silently."),
                RakatSegment(2, RakatClassification.SUNNAH_MUAKKADAH, "After Fardh", "Emphasized regular Sunnah."),
                RakatSegment(2, RakatClassification.NAFL, "Optional", "Voluntary prayer before Witr."),
                RakatSegment(3, RakatClassification.WITR_WAJIB, "Wajib (Concludes night prayer)", "Prayed with Dua Qunoot in the 3rd Rak'ah before Ruku."),
                RakatSegment(2, RakatClassification.NAFL, "Optional", "Prophetic voluntary prayer prayed sitting or standing after Witr.")
            ),
            virtues = "Whoever prays Isha in congregation, it is as if he spent half the night in prayer; and whoever prays Fajr in congregation, as if he prayed the whole night.",
            hadithRef = "Sahih Muslim 656"
        ),

        // 6. Jumah (Friday Prayer)
        SalahRakatInfo(
            prayerName = "Jumah",
            arabicName = "الجمعة",
            totalRakats = 14,
            fardhRakats = 2,
            summary = "4 Sunnah • 2 Fardh • 4 Sunnah • 2 Sunnah • 2 Nafl",
            recitationStyle = "2 Khutbahs (silent), then 2 Fardh aloud (Jahri)",
            recitationShort = "🕌 Congregation Aloud",
            recitationDetail = "Listen attentively to 2 Khutbahs, followed by 2 Fardh aloud behind the Imam.",
            segments = listOf(
                RakatSegment(4, RakatClassification.SUNNAH_MUAKKADAH, "Before Khutbah & Fardh", "Tahiyyat al-Masjid and Sunnah upon entering the mosque before the Imam ascends the Minbar."),
                RakatSegment(2, RakatClassification.FARDH, "Obligatory Congregation", "Listened attentively to both Khutbahs, followed by 2 Fardh Rak'ahs recited aloud by the Imam."),
                RakatSegment(4, RakatClassification.SUNNAH_MUAKKADAH, "After Fardh in Mosque", "The Prophet (ﷺ) said: 'When one of you prays Jumu'ah, let him pray four Rak'ahs after it.'"),
                RakatSegment(2, RakatClassification.SUNNAH_MUAKKADAH, "After Fardh (often at home)", "The Prophet (ﷺ) would also pray two Rak'ahs at home after Jumu'ah."),
                RakatSegment(2, RakatClassification.NAFL, "Optional", "Voluntary worship on the blessed day of Friday.")
            ),
            virtues = "The best day on which the sun has risen is Friday; on it Adam was created, on it he entered Paradise, and on it he was expelled therefrom.",
            hadithRef = "Sahih Muslim 854"
        )
    )

    /**
     * Looks up an entry by its English prayerName, comparing without regard to case, and returns
     * the first match or null when none matches. Only prayerName is compared, so "fajr" or "FAJR"
     * returns the Fajr entry, while "الفجر" or "Jumu'ah" returns null. Leading or trailing spaces
     * are not trimmed, so "Asr " also gives null, and callers must handle the null result.
     */
    fun getInfoForPrayer(name: String): SalahRakatInfo? {
        // find walks allSalahs from the start and stops at the first hit, so if a duplicate name
        // were added later in the list, that entry would never be returned.
        return allSalahs.find { it.prayerName.equals(name, ignoreCase = true) }
    }
}
