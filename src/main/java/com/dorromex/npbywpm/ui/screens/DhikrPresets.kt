package com.dorromex.npbywpm.ui.screens

/**
 * The dhikr the Tasbih counter offers, first one selected at start. Ids must stay unique: chips
 * match the selection by id.
 */
internal val dhikrPresets = listOf(
    DhikrPreset(
        id = "subhanallah",
        arabic = "سُبْحَانَ اللَّهِ",
        transliteration = "SubhanAllah",
        meaning = "Glory be to Allah",
        target = 33,
        virtue = "Whoever glorifies Allah 33 times, praises Him 33 times and magnifies Him 33 times after every prayer has his sins forgiven, even if they are like the foam of the sea. (Sahih Muslim 597)"
    ),
    DhikrPreset(
        id = "alhamdulillah",
        arabic = "الْحَمْدُ لِلَّهِ",
        transliteration = "Alhamdulillah",
        meaning = "All praise is for Allah",
        target = 33,
        virtue = "Alhamdulillah fills the scale. (Sahih Muslim 223)"
    ),
    DhikrPreset(
        id = "allahu_akbar",
        arabic = "اللَّهُ أَكْبَرُ",
        transliteration = "Allahu Akbar",
        meaning = "Allah is the Greatest",
        target = 34,
        virtue = "Said 34 times at bedtime with 33 SubhanAllah and 33 Alhamdulillah: better for you than a servant. (Sahih al-Bukhari 6318)"
    ),
    DhikrPreset(
        id = "astaghfirullah",
        arabic = "أَسْتَغْفِرُ اللَّهَ",
        transliteration = "Astaghfirullah",
        meaning = "I seek the forgiveness of Allah",
        target = 100,
        virtue = "The Prophet (ﷺ) sought Allah's forgiveness a hundred times a day. (Sahih Muslim 2702)"
    ),
    DhikrPreset(
        id = "subhanallahi_wa_bihamdihi",
        arabic = "سُبْحَانَ اللَّهِ وَبِحَمْدِهِ",
        transliteration = "SubhanAllahi wa bihamdihi",
        meaning = "Glory be to Allah and praise be to Him",
        target = 100,
        virtue = "Whoever says it a hundred times a day has his sins forgiven, even if they are like the foam of the sea. (Sahih al-Bukhari 6405)"
    )
)
