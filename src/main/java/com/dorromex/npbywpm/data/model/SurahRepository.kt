/*
 * Holds the fixed Quran text the reader can show: four surahs, each built in code with its ayahs
 * in order. Nothing is loaded at run time. The list is built once, on first access to the object,
 * and every caller shares that same list. A surah's name meaning is looked up by language code
 * through Surah.getMeaningFor, and each ayah carries its own language map in the same way.
 */
package com.dorromex.npbywpm.data.model

/**
 * The surahs offered by the reader: a few short ones, each ayah with Arabic, transliteration, an
 * English translation and a Bangla ("bn") one. Other languages fall back to English.
 */
object SurahRepository {
    /**
     * Surahs are listed by ascending number, but a list index is not a surah number: surahs[0] is
     * number 1, and surahs[1] is number 112. Code that looks up a surah must match on number,
     * never on position. The surahs have 7, 4, 5 and 6 ayahs. Ayah numbers start again at 1 in
     * each surah and always equal the list index plus one. Every name map and every ayah map holds
     * only the key "bn". So getMeaningFor("ar") on surah 112 returns the fallback "Sincerity", and
     * any code other than "bn" gets the English text.
     */
    val surahs: List<Surah> = listOf(
        Surah(
            number = 1,
            nameArabic = "الفاتحة",
            nameEnglish = "Al-Fatiha",
            meaning = "The Opening",
            localizedMeanings = mapOf("bn" to "সূচনা"),
            ayahs = listOf(
                Ayah(
                    1, "بِسْمِ اللَّهِ الرَّحْمَٰنِ الرَّحِيمِ",
                    "Bismillahir Rahmanir Rahim",
                    "In the name of Allah, the Most Gracious, the Most Merciful.",
                    mapOf("bn" to "পরম করুণাময়, অতি দয়ালু আল্লাহর নামে।")
                ),
                Ayah(
                    2, "الْحَمْدُ لِلَّهِ رَبِّ الْعَالَمِينَ",
                    "Alhamdu lillahi Rabbil 'alamin",
                    "All praise is for Allah, Lord of all the worlds.",
                    mapOf("bn" to "সমস্ত প্রশংসা আল্লাহর, যিনি সকল সৃষ্টির প্রতিপালক।")
                ),
                Ayah(
                    3, "الرَّحْمَٰنِ الرَّحِيمِ",
                    "Ar-Rahmanir Rahim",
                    "The Most Gracious, the Most Merciful.",
                    mapOf("bn" to "যিনি পরম করুণাময়, অতি দয়ালু।")
                ),
                Ayah(
                    4, "مَالِكِ يَوْمِ الدِّينِ",
                    "Maliki yawmid-din",
                    "Master of the Day of Judgement.",
                    mapOf("bn" to "যিনি বিচার দিবসের মালিক।")
                ),
                Ayah(
                    5, "إِيَّاكَ نَعْبُدُ وَإِيَّاكَ نَسْتَعِينُ",
                    "Iyyaka na'budu wa iyyaka nasta'in",
                    "You alone we worship, and You alone we ask for help.",
                    mapOf("bn" to "আমরা কেবল তোমারই ইবাদত করি এবং কেবল তোমারই সাহায্য চাই।")
                ),
                Ayah(
                    6, "اهْدِنَا الصِّرَاطَ الْمُسْتَقِيمَ",
                    "Ihdinas-siratal-mustaqim",
                    "Guide us along the straight path,",
                    mapOf("bn" to "আমাদেরকে সরল পথ দেখাও,")
                ),
                Ayah(
                    7, "صِرَاطَ الَّذِينَ أَنْعَمْتَ عَلَيْهِمْ غَيْرِ الْمَغْضُوبِ عَلَيْهِمْ وَلَا الضَّالِّينَ",
                    "Siratal-ladhina an'amta 'alayhim ghayril-maghdubi 'alayhim wa lad-dallin",
                    "The path of those You have blessed, not of those who earned Your anger, nor of those who went astray.",
                    mapOf("bn" to "তাদের পথ, যাদের তুমি অনুগ্রহ করেছ; তাদের পথ নয়, যারা ক্রোধের শিকার এবং যারা পথভ্রষ্ট।")
                )
            )
        ),
        Surah(
            number = 112,
            nameArabic = "الإخلاص",
            nameEnglish = "Al-Ikhlas",
            meaning = "Sincerity",
            localizedMeanings = mapOf("bn" to "একনিষ্ঠতা"),
            ayahs = listOf(
                Ayah(
                    1, "قُلْ هُوَ اللَّهُ أَحَدٌ",
                    "Qul huwal-lahu ahad",
                    "Say: He is Allah, the One.",
                    mapOf("bn" to "বলুন, তিনি আল্লাহ, এক ও অদ্বিতীয়।")
                ),
                Ayah(
                    2, "اللَّهُ الصَّمَدُ",
                    "Allahus-samad",
                    "Allah, the Eternal, on whom all depend.",
                    mapOf("bn" to "আল্লাহ অমুখাপেক্ষী।")
                ),
                Ayah(
                    3, "لَمْ يَلِدْ وَلَمْ يُولَدْ",
                    "Lam yalid wa lam yulad",
                    "He has not begotten, nor was He begotten,",
                    mapOf("bn" to "তিনি কাউকে জন্ম দেননি এবং তাঁকেও জন্ম দেওয়া হয়নি,")
                ),
                Ayah(
                    4, "وَلَمْ يَكُن لَّهُ كُفُوًا أَحَدٌ",
                    "Wa lam yakul-lahu kufuwan ahad",
                    "And there is none comparable to Him.",
                    mapOf("bn" to "এবং তাঁর সমতুল্য কেউ নেই।")
                )
            )
        ),
        Surah(
            number = 113,
            nameArabic = "الفلق",
            nameEnglish = "Al-Falaq",
            meaning = "The Daybreak",
            localizedMeanings = mapOf("bn" to "প্রভাত"),
            ayahs = listOf(
                Ayah(
                    1, "قُلْ أَعُوذُ بِرَبِّ الْفَلَقِ",
                    "Qul a'udhu bi rabbil-falaq",
                    "Say: I seek refuge with the Lord of the daybreak,",
                    mapOf("bn" to "বলুন, আমি আশ্রয় চাই প্রভাতের প্রতিপালকের,")
                ),
                Ayah(
                    2, "مِن شَرِّ مَا خَلَقَ",
                    "Min sharri ma khalaq",
                    "From the evil of what He has created,",
                    mapOf("bn" to "তিনি যা সৃষ্টি করেছেন তার অনিষ্ট থেকে,")
                ),
                Ayah(
                    3, "وَمِن شَرِّ غَاسِقٍ إِذَا وَقَبَ",
                    "Wa min sharri ghasiqin idha waqab",
                    "And from the evil of the darkness when it settles,",
                    mapOf("bn" to "আর অন্ধকার রাতের অনিষ্ট থেকে, যখন তা ছেয়ে যায়,")
                ),
                Ayah(
                    4, "وَمِن شَرِّ النَّفَّاثَاتِ فِي الْعُقَدِ",
                    "Wa min sharrin-naffathati fil-'uqad",
                    "And from the evil of those who blow on knots,",
                    mapOf("bn" to "আর গিঁটে ফুঁ দেওয়া নারীদের অনিষ্ট থেকে,")
                ),
                Ayah(
                    5, "وَمِن شَرِّ حَاسِدٍ إِذَا حَسَدَ",
                    "Wa min sharri hasidin idha hasad",
                    "And from the evil of the envious when he envies.",
                    mapOf("bn" to "আর হিংসুকের অনিষ্ট থেকে, যখন সে হিংসা করে।")
                )
            )
        ),
        Surah(
            number = 114,
            nameArabic = "الناس",
            nameEnglish = "An-Nas",
            meaning = "Mankind",
            localizedMeanings = mapOf("bn" to "মানবজাতি"),
            ayahs = listOf(
                Ayah(
                    1, "قُلْ أَعُوذُ بِرَبِّ النَّاسِ",
                    "Qul a'udhu bi rabbin-nas",
                    "Say: I seek refuge with the Lord of mankind,",
                    mapOf("bn" to "বলুন, আমি আশ্রয় চাই মানুষের প্রতিপালকের,")
                ),
                Ayah(
                    2, "مَلِكِ النَّاسِ",
                    "Malikin-nas",
                    "The King of mankind,",
                    mapOf("bn" to "মানুষের অধিপতির,")
                ),
                Ayah(
                    3, "إِلَٰهِ النَّاسِ",
                    "Ilahin-nas",
                    "The God of mankind,",
                    mapOf("bn" to "মানুষের উপাস্যের,")
                ),
                Ayah(
                    4, "مِن شَرِّ الْوَسْوَاسِ الْخَنَّاسِ",
                    "Min sharril-waswasil-khannas",
                    "From the evil of the whisperer who withdraws,",
                    mapOf("bn" to "সেই কুমন্ত্রণাদাতার অনিষ্ট থেকে, যে আড়ালে সরে যায়,")
                ),
                Ayah(
                    5, "الَّذِي يُوَسْوِسُ فِي صُدُورِ النَّاسِ",
                    "Alladhi yuwaswisu fi sudurin-nas",
                    "Who whispers into the hearts of mankind,",
                    mapOf("bn" to "যে মানুষের অন্তরে কুমন্ত্রণা দেয়,")
                ),
                Ayah(
                    6, "مِنَ الْجِنَّةِ وَالنَّاسِ",
                    "Minal-jinnati wan-nas",
                    "From among the jinn and mankind.",
                    mapOf("bn" to "জিনের মধ্য থেকে অথবা মানুষের মধ্য থেকে।")
                )
            )
        )
    )
}
