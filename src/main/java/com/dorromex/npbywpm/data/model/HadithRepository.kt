/*
 * Holds a fixed in-memory list of hadith entries, built once when the object is first accessed.
 * Each entry carries the Arabic text with its diacritics, an English translation, a narrator, a
 * book reference and an English topic. It also has two maps with the same key, "bn": one for the
 * translated text and one for the translated topic. Nothing here sorts, filters or looks up
 * entries, so callers get the list exactly in the order written, and any language selection
 * happens outside this object.
 */
package com.dorromex.npbywpm.data.model

/**
 * A few well-known hadiths with narrator and book reference, each with an English translation and
 * a Bangla ("bn") one. Other languages fall back to English. Ids are unique, as the featured
 * hadith's history stores them.
 */
object HadithRepository {
    /**
     * Ids run from 1 to 6 in list order, so for these entries the list index equals the id minus
     * 1; a new entry needs an id not already in use. Every entry has exactly one key in
     * translations and in localizedTopics, so a language added to one entry's maps does not appear
     * in the others unless they are all updated.
     */
    val hadiths: List<Hadith> = listOf(
        Hadith(
            id = 1,
            arabic = "إِنَّمَا الْأَعْمَالُ بِالنِّيَّاتِ، وَإِنَّمَا لِكُلِّ امْرِئٍ مَا نَوَى",
            translation = "Actions are only by intentions, and every person will have only what he intended.",
            narrator = "Umar ibn al-Khattab",
            bookReference = "Sahih al-Bukhari 1",
            topic = "Intention",
            translations = mapOf("bn" to "সকল কাজ নিয়তের উপর নির্ভরশীল, আর প্রত্যেক ব্যক্তি তা-ই পাবে যা সে নিয়ত করেছে।"),
            localizedTopics = mapOf("bn" to "নিয়ত")
        ),
        Hadith(
            id = 2,
            arabic = "لَا يُؤْمِنُ أَحَدُكُمْ حَتَّى يُحِبَّ لِأَخِيهِ مَا يُحِبُّ لِنَفْسِهِ",
            translation = "None of you truly believes until he loves for his brother what he loves for himself.",
            narrator = "Anas ibn Malik",
            bookReference = "Sahih al-Bukhari 13",
            topic = "Brotherhood",
            translations = mapOf("bn" to "তোমাদের কেউ প্রকৃত মুমিন হবে না, যতক্ষণ না সে তার ভাইয়ের জন্য তা-ই পছন্দ করে যা সে নিজের জন্য পছন্দ করে।"),
            localizedTopics = mapOf("bn" to "ভ্রাতৃত্ব")
        ),
        Hadith(
            id = 3,
            arabic = "مَنْ كَانَ يُؤْمِنُ بِاللَّهِ وَالْيَوْمِ الْآخِرِ فَلْيَقُلْ خَيْرًا أَوْ لِيَصْمُتْ",
            translation = "Whoever believes in Allah and the Last Day, let him speak good or keep silent.",
            narrator = "Abu Hurairah",
            bookReference = "Sahih al-Bukhari 6018",
            topic = "Speech",
            translations = mapOf("bn" to "যে ব্যক্তি আল্লাহ ও শেষ দিবসের প্রতি ঈমান রাখে, সে যেন ভালো কথা বলে অথবা চুপ থাকে।"),
            localizedTopics = mapOf("bn" to "কথাবার্তা")
        ),
        Hadith(
            id = 4,
            arabic = "خَيْرُكُمْ مَنْ تَعَلَّمَ الْقُرْآنَ وَعَلَّمَهُ",
            translation = "The best of you are those who learn the Quran and teach it.",
            narrator = "Uthman ibn Affan",
            bookReference = "Sahih al-Bukhari 5027",
            topic = "Knowledge",
            translations = mapOf("bn" to "তোমাদের মধ্যে সর্বোত্তম সেই ব্যক্তি, যে কুরআন শেখে এবং অন্যকে শেখায়।"),
            localizedTopics = mapOf("bn" to "জ্ঞান")
        ),
        Hadith(
            id = 5,
            arabic = "الطُّهُورُ شَطْرُ الْإِيمَانِ",
            translation = "Purity is half of faith.",
            narrator = "Abu Malik al-Ash'ari",
            bookReference = "Sahih Muslim 223",
            topic = "Purity",
            translations = mapOf("bn" to "পবিত্রতা ঈমানের অর্ধেক।"),
            localizedTopics = mapOf("bn" to "পবিত্রতা")
        ),
        Hadith(
            id = 6,
            arabic = "إِنَّ أَوَّلَ مَا يُحَاسَبُ بِهِ الْعَبْدُ يَوْمَ الْقِيَامَةِ مِنْ عَمَلِهِ صَلَاتُهُ",
            translation = "The first of his deeds for which a servant will be called to account on the Day of Resurrection is his prayer.",
            narrator = "Abu Hurairah",
            bookReference = "Jami' at-Tirmidhi 413",
            topic = "Salah",
            translations = mapOf("bn" to "কিয়ামতের দিন বান্দার আমলসমূহের মধ্যে সর্বপ্রথম তার সালাতের হিসাব নেওয়া হবে।"),
            localizedTopics = mapOf("bn" to "সালাত")
        )
    )
}
