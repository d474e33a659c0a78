package com.dorromex.npbywpm.ui.screens

/**
 * The steps of wudu in the order they are done. The four fardh acts (face, arms, head, feet) are
 * the ones the pillars card lists.
 */
internal val wuduSteps = listOf(
    WuduStep(
        stepNumber = 1,
        titleEnglish = "Intention & Bismillah",
        titleArabic = "النية والتسمية",
        isFardh = false,
        repetitions = "Once",
        iconEmoji = "🤲",
        instruction = "Make the intention in your heart to perform wudu for the sake of Allah, then say Bismillah.",
        detailedMethod = "The intention is made in the heart; it need not be spoken. Begin in a clean place and say Bismillah before touching the water.",
        arabicSupplication = "بِسْمِ اللَّهِ",
        transliteration = "Bismillah",
        supplicationMeaning = "In the name of Allah",
        mistakeToAvoid = "Starting wudu inside the toilet area, or forgetting to say Bismillah."
    ),
    WuduStep(
        stepNumber = 2,
        titleEnglish = "Wash the Hands",
        titleArabic = "غسل الكفين",
        isFardh = false,
        repetitions = "3 times",
        iconEmoji = "👐",
        instruction = "Wash both hands up to the wrists, starting with the right hand.",
        detailedMethod = "Pour water over the right hand, then the left, and pass the fingers of one hand between the fingers of the other.",
        mistakeToAvoid = "Leaving the spaces between the fingers or under a tight ring dry."
    ),
    WuduStep(
        stepNumber = 3,
        titleEnglish = "Rinse the Mouth",
        titleArabic = "المضمضة",
        isFardh = false,
        repetitions = "3 times",
        iconEmoji = "💧",
        instruction = "Take water into the mouth with the right hand, swirl it around and spit it out.",
        detailedMethod = "Move the water around the whole mouth. Using a miswak or brushing the teeth here is a sunnah.",
        mistakeToAvoid = "Swallowing the water or rinsing so lightly that it does not reach the whole mouth."
    ),
    WuduStep(
        stepNumber = 4,
        titleEnglish = "Rinse the Nose",
        titleArabic = "الاستنشاق",
        isFardh = false,
        repetitions = "3 times",
        iconEmoji = "👃",
        instruction = "Sniff water into the nostrils with the right hand and blow it out with the left.",
        detailedMethod = "Draw the water gently into the nose, then clear it with the left hand. Do it less deeply when fasting.",
        mistakeToAvoid = "Sniffing water deeply while fasting."
    ),
    WuduStep(
        stepNumber = 5,
        titleEnglish = "Wash the Face",
        titleArabic = "غسل الوجه",
        isFardh = true,
        repetitions = "3 times",
        iconEmoji = "🧔",
        instruction = "Wash the whole face from the hairline to the chin and from one ear to the other.",
        detailedMethod = "Spread the water over the entire face with both hands; a thick beard is combed through with wet fingers.",
        mistakeToAvoid = "Leaving parts near the ears, under the chin or at the hairline dry."
    ),
    WuduStep(
        stepNumber = 6,
        titleEnglish = "Wash the Arms",
        titleArabic = "غسل اليدين إلى المرفقين",
        isFardh = true,
        repetitions = "3 times",
        iconEmoji = "💪",
        instruction = "Wash the right arm from the fingertips up to and including the elbow, then the left.",
        detailedMethod = "Pour water from the fingertips towards the elbow and rub it over the whole arm, the elbow included.",
        mistakeToAvoid = "Stopping short of the elbows, or leaving nail polish that keeps water from the nails."
    ),
    WuduStep(
        stepNumber = 7,
        titleEnglish = "Wipe the Head",
        titleArabic = "مسح الرأس",
        isFardh = true,
        repetitions = "Once",
        iconEmoji = "🙆",
        instruction = "Pass wet hands over the head, from the front to the back and back again.",
        detailedMethod = "Wipe (masah) with wet hands; at least a quarter of the head must be wiped. Fresh water is not poured on the head.",
        mistakeToAvoid = "Wiping only a few hairs, or washing the head instead of wiping it."
    ),
    WuduStep(
        stepNumber = 8,
        titleEnglish = "Wipe the Ears",
        titleArabic = "مسح الأذنين",
        isFardh = false,
        repetitions = "Once",
        iconEmoji = "👂",
        instruction = "Wipe the inside of the ears with the index fingers and the back with the thumbs.",
        detailedMethod = "Use the water left on the hands from wiping the head.",
        mistakeToAvoid = "Skipping the back of the ears."
    ),
    WuduStep(
        stepNumber = 9,
        titleEnglish = "Wash the Feet",
        titleArabic = "غسل الرجلين",
        isFardh = true,
        repetitions = "3 times",
        iconEmoji = "🦶",
        instruction = "Wash the right foot up to and including the ankle, then the left.",
        detailedMethod = "Pass the little finger of the left hand between the toes and wash the heels well.",
        mistakeToAvoid = "Leaving the heels or the spaces between the toes dry."
    ),
    WuduStep(
        stepNumber = 10,
        titleEnglish = "Supplication After Wudu",
        titleArabic = "الدعاء بعد الوضوء",
        isFardh = false,
        repetitions = "Once",
        iconEmoji = "☝️",
        instruction = "Raise the gaze and bear witness to the oneness of Allah.",
        detailedMethod = "Whoever performs wudu well and then says this, the eight gates of Paradise are opened for him to enter by whichever he wishes. (Sahih Muslim 234)",
        arabicSupplication = "أَشْهَدُ أَنْ لَا إِلَٰهَ إِلَّا اللَّهُ وَحْدَهُ لَا شَرِيكَ لَهُ وَأَشْهَدُ أَنَّ مُحَمَّدًا عَبْدُهُ وَرَسُولُهُ",
        transliteration = "Ash-hadu an la ilaha illallahu wahdahu la sharika lah, wa ash-hadu anna Muhammadan 'abduhu wa rasuluh",
        supplicationMeaning = "I bear witness that there is no god but Allah alone, without partner, and I bear witness that Muhammad is His servant and Messenger.",
        mistakeToAvoid = "Talking about worldly matters during wudu or wasting water."
    )
)
