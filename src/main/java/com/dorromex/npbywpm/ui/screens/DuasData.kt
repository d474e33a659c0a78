package com.dorromex.npbywpm.ui.screens

/**
 * The duas the Daily Duas screen lists, grouped by category in display order. Ids must stay
 * unique: they key the list and name the speech utterance.
 */
internal val dailyDuas = listOf(
    DailyDua(
        id = "dua_before_eating",
        title = "Before Eating",
        category = "Food",
        arabic = "بِسْمِ اللَّهِ",
        transliteration = "Bismillah",
        translation = "In the name of Allah.",
        reference = "Sunan Abi Dawud 3767",
        virtue = "If one forgets at the start, say: Bismillahi awwalahu wa akhirahu (In the name of Allah at its beginning and its end)."
    ),
    DailyDua(
        id = "dua_after_eating",
        title = "After Eating",
        category = "Food",
        arabic = "الْحَمْدُ لِلَّهِ الَّذِي أَطْعَمَنِي هَذَا وَرَزَقَنِيهِ مِنْ غَيْرِ حَوْلٍ مِنِّي وَلَا قُوَّةٍ",
        transliteration = "Alhamdu lillahil-ladhi at'amani hadha wa razaqanihi min ghayri hawlin minni wa la quwwah",
        translation = "All praise is for Allah who fed me this and provided it for me without any might or power on my part.",
        reference = "Sunan Abi Dawud 4023; Jami' at-Tirmidhi 3458",
        virtue = "Whoever says it after eating, his previous sins are forgiven."
    ),
    DailyDua(
        id = "dua_before_sleeping",
        title = "Before Sleeping",
        category = "Sleep",
        arabic = "بِاسْمِكَ اللَّهُمَّ أَمُوتُ وَأَحْيَا",
        transliteration = "Bismika Allahumma amutu wa ahya",
        translation = "In Your name, O Allah, I die and I live.",
        reference = "Sahih al-Bukhari 6324",
        virtue = "The Prophet (ﷺ) said it when he lay down to sleep."
    ),
    DailyDua(
        id = "dua_upon_waking",
        title = "Upon Waking Up",
        category = "Sleep",
        arabic = "الْحَمْدُ لِلَّهِ الَّذِي أَحْيَانَا بَعْدَ مَا أَمَاتَنَا وَإِلَيْهِ النُّشُورُ",
        transliteration = "Alhamdu lillahil-ladhi ahyana ba'da ma amatana wa ilayhin-nushur",
        translation = "All praise is for Allah who gave us life after He had caused us to die, and to Him is the resurrection.",
        reference = "Sahih al-Bukhari 6324",
        virtue = "The Prophet (ﷺ) said it when he woke up."
    ),
    DailyDua(
        id = "dua_leaving_home",
        title = "Leaving the Home",
        category = "Travel",
        arabic = "بِسْمِ اللَّهِ تَوَكَّلْتُ عَلَى اللَّهِ وَلَا حَوْلَ وَلَا قُوَّةَ إِلَّا بِاللَّهِ",
        transliteration = "Bismillahi tawakkaltu 'alallah, wa la hawla wa la quwwata illa billah",
        translation = "In the name of Allah, I place my trust in Allah, and there is no might nor power except with Allah.",
        reference = "Sunan Abi Dawud 5095; Jami' at-Tirmidhi 3426",
        virtue = "It is said to him: you are guided, sufficed and protected, and the devil turns away from him."
    ),
    DailyDua(
        id = "dua_travelling",
        title = "Setting Out on a Journey",
        category = "Travel",
        arabic = "سُبْحَانَ الَّذِي سَخَّرَ لَنَا هَذَا وَمَا كُنَّا لَهُ مُقْرِنِينَ وَإِنَّا إِلَى رَبِّنَا لَمُنْقَلِبُونَ",
        transliteration = "Subhanal-ladhi sakhkhara lana hadha wa ma kunna lahu muqrinin, wa inna ila rabbina lamunqalibun",
        translation = "Glory be to Him who has made this subservient to us, for we could never have done it ourselves, and to our Lord we shall surely return.",
        reference = "Quran 43:13-14; Sahih Muslim 1342",
        virtue = "The Prophet (ﷺ) said it on mounting his riding animal for a journey."
    ),
    DailyDua(
        id = "dua_good_both_worlds",
        title = "Good in Both Worlds",
        category = "Quranic",
        arabic = "رَبَّنَا آتِنَا فِي الدُّنْيَا حَسَنَةً وَفِي الْآخِرَةِ حَسَنَةً وَقِنَا عَذَابَ النَّارِ",
        transliteration = "Rabbana atina fid-dunya hasanatan wa fil-akhirati hasanatan wa qina 'adhaban-nar",
        translation = "Our Lord, give us good in this world and good in the Hereafter, and protect us from the punishment of the Fire.",
        reference = "Quran 2:201; Sahih al-Bukhari 6389",
        virtue = "The supplication the Prophet (ﷺ) made most often."
    )
)
