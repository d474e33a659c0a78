/*
 * Holds one fixed set of donation-notice text per language and picks a set from a language code.
 * donationNoticeStringsFor turns the code into a SupportedLanguage with fromCode and returns one
 * of the private top-level instances below. Callers asking for the same language therefore all get
 * the same shared object, not a fresh copy. Each instance fills all thirteen fields. The when has
 * no else branch, so every SupportedLanguage case must be mapped to a set here.
 */
package com.dorromex.npbywpm.ui.components

import com.dorromex.npbywpm.data.model.SupportedLanguage

/**
 * Plain text for one language's notice: a badge, a title and subtitle, the main paragraph, two
 * titled cards (shelter and education), a quote with its reference, and three button labels. No
 * field has a default value, so a new field must be filled in every instance below. Because this
 * is a data class, two sets with identical text compare equal.
 */
data class DonationNoticeStrings(
    val badge: String,
    val title: String,
    val subtitle: String,
    val coreNotice: String,
    val shelterCardTitle: String,
    val shelterCardDesc: String,
    val educationCardTitle: String,
    val educationCardDesc: String,
    val hadithQuote: String,
    val hadithRef: String,
    val ctaJoin: String,
    val ctaDismissToday: String,
    val ctaMaybeLater: String
)

/**
 * The notice's text for a language code (userPreferences.selectedLanguageCode). A language with
 * no translation of its own, or an unknown code, gets the English text.
 */
fun donationNoticeStringsFor(languageCode: String): DonationNoticeStrings =
    when (SupportedLanguage.fromCode(languageCode)) {
        /**
         * The when is an expression with no else branch, so adding a case to SupportedLanguage
         * stops this from compiling until a branch is added here.
         */
        SupportedLanguage.ENGLISH -> EnglishDonationNotice
        SupportedLanguage.BANGLA -> BanglaDonationNotice
        /**
         * Assamese has no set of its own and gets the English instance, the same object that
         * ENGLISH returns.
         */
        SupportedLanguage.ASSAMESE -> EnglishDonationNotice
        SupportedLanguage.HINDI -> HindiDonationNotice
        SupportedLanguage.URDU -> UrduDonationNotice
        SupportedLanguage.INDONESIAN -> IndonesianDonationNotice
        SupportedLanguage.TURKISH -> TurkishDonationNotice
        SupportedLanguage.FRENCH -> FrenchDonationNotice
    }

/**
 * The text that the other sets translate. The 100% figure and the reference number are written
 * into the strings, not formatted from a value, so changing either means editing every set. The
 * quote string carries its own quotation marks.
 */
private val EnglishDonationNotice = DonationNoticeStrings(
    badge = "Orphanage Donation Notice",
    title = "Support the Orphans",
    subtitle = "Every licence you buy is a donation",
    coreNotice = "100% of the proceeds from this app's licences go to orphanages that care for children without parents. By joining the Donation Club with a licence key, you keep the app running and help give orphans shelter and education.",
    shelterCardTitle = "Shelter & Care",
    shelterCardDesc = "Safe housing, food and daily care for orphaned children.",
    educationCardTitle = "Education",
    educationCardDesc = "School fees, books and learning for a better future.",
    hadithQuote = "\"I and the one who looks after an orphan will be in Paradise like this,\" and he held his index and middle fingers together.",
    hadithRef = "Sahih al-Bukhari 6005",
    ctaJoin = "Join the Donation Club",
    ctaDismissToday = "Dismiss for Today",
    ctaMaybeLater = "Maybe Later"
)

/**
 * Bangla uses Bengali digits, both for the percentage in coreNotice and for the number in
 * hadithRef, so a search for Western digits will not find them in this set.
 */
private val BanglaDonationNotice = DonationNoticeStrings(
    badge = "এতিমখানা অনুদান বিজ্ঞপ্তি",
    title = "এতিমদের পাশে দাঁড়ান",
    subtitle = "আপনার কেনা প্রতিটি লাইসেন্সই একটি অনুদান",
    coreNotice = "এই অ্যাপের লাইসেন্স থেকে পাওয়া আয়ের ১০০% সেই এতিমখানাগুলোতে যায়, যারা মা-বাবাহীন শিশুদের দেখাশোনা করে। লাইসেন্স কী দিয়ে ডোনেশন ক্লাবে যোগ দিয়ে আপনি অ্যাপটি চালু রাখেন এবং এতিমদের আশ্রয় ও শিক্ষায় সাহায্য করেন।",
    shelterCardTitle = "আশ্রয় ও যত্ন",
    shelterCardDesc = "এতিম শিশুদের জন্য নিরাপদ বাসস্থান, খাবার ও প্রতিদিনের যত্ন।",
    educationCardTitle = "শিক্ষা",
    educationCardDesc = "উজ্জ্বল ভবিষ্যতের জন্য স্কুলের খরচ, বই ও পড়াশোনা।",
    hadithQuote = "\"আমি ও এতিমের দায়িত্ব গ্রহণকারী জান্নাতে এভাবে থাকব,\" এই বলে তিনি তর্জনী ও মধ্যমা আঙুল একত্র করে দেখালেন।",
    hadithRef = "সহীহ বুখারী ৬০০৫",
    ctaJoin = "ডোনেশন ক্লাবে যোগ দিন",
    ctaDismissToday = "আজকের জন্য বন্ধ করুন",
    ctaMaybeLater = "পরে দেখব"
)

/**
 * Hindi keeps Western digits for the percentage and the reference number, unlike the Bangla set.
 */
private val HindiDonationNotice = DonationNoticeStrings(
    badge = "अनाथालय दान सूचना",
    title = "अनाथ बच्चों की मदद करें",
    subtitle = "आपका खरीदा हर लाइसेंस एक दान है",
    coreNotice = "इस ऐप के लाइसेंस से होने वाली 100% आय उन अनाथालयों को जाती है जो बिना माता-पिता के बच्चों की देखभाल करते हैं। लाइसेंस कुंजी के साथ डोनेशन क्लब से जुड़कर आप ऐप को चलाए रखते हैं और अनाथ बच्चों को आश्रय और शिक्षा देने में मदद करते हैं।",
    shelterCardTitle = "आश्रय और देखभाल",
    shelterCardDesc = "अनाथ बच्चों के लिए सुरक्षित घर, भोजन और रोज़ की देखभाल।",
    educationCardTitle = "शिक्षा",
    educationCardDesc = "बेहतर भविष्य के लिए स्कूल की फ़ीस, किताबें और पढ़ाई।",
    hadithQuote = "\"मैं और अनाथ की देखभाल करने वाला जन्नत में इस तरह होंगे,\" और आपने अपनी तर्जनी और बीच की उंगली मिलाकर दिखाई।",
    hadithRef = "सहीह अल-बुख़ारी 6005",
    ctaJoin = "डोनेशन क्लब से जुड़ें",
    ctaDismissToday = "आज के लिए बंद करें",
    ctaMaybeLater = "बाद में"
)

/**
 * Urdu is written right to left. In hadithQuote the Urdu comma follows the closing quotation mark,
 * outside the quote.
 */
private val UrduDonationNotice = DonationNoticeStrings(
    badge = "یتیم خانہ عطیہ نوٹس",
    title = "یتیموں کی مدد کریں",
    subtitle = "آپ کا خریدا ہوا ہر لائسنس ایک عطیہ ہے",
    coreNotice = "اس ایپ کے لائسنس سے حاصل ہونے والی 100% آمدنی ان یتیم خانوں کو جاتی ہے جو بے سہارا بچوں کی دیکھ بھال کرتے ہیں۔ لائسنس کلید کے ساتھ ڈونیشن کلب میں شامل ہو کر آپ ایپ کو جاری رکھتے ہیں اور یتیموں کو پناہ اور تعلیم دینے میں مدد کرتے ہیں۔",
    shelterCardTitle = "پناہ اور دیکھ بھال",
    shelterCardDesc = "یتیم بچوں کے لیے محفوظ رہائش، کھانا اور روزانہ کی دیکھ بھال۔",
    educationCardTitle = "تعلیم",
    educationCardDesc = "بہتر مستقبل کے لیے اسکول کی فیس، کتابیں اور تعلیم۔",
    hadithQuote = "\"میں اور یتیم کی کفالت کرنے والا جنت میں اس طرح ہوں گے\"، اور آپ ﷺ نے شہادت کی انگلی اور درمیانی انگلی کو ملا کر دکھایا۔",
    hadithRef = "صحیح بخاری 6005",
    ctaJoin = "ڈونیشن کلب میں شامل ہوں",
    ctaDismissToday = "آج کے لیے بند کریں",
    ctaMaybeLater = "بعد میں"
)

/**
 * Indonesian wording runs longer than the English in several fields, such as badge and
 * shelterCardTitle.
 */
private val IndonesianDonationNotice = DonationNoticeStrings(
    badge = "Pemberitahuan Donasi Panti Asuhan",
    title = "Dukung Anak Yatim",
    subtitle = "Setiap lisensi yang Anda beli adalah donasi",
    coreNotice = "100% hasil penjualan lisensi aplikasi ini disalurkan ke panti asuhan yang merawat anak-anak tanpa orang tua. Dengan bergabung ke Klub Donasi melalui kunci lisensi, Anda menjaga aplikasi ini tetap berjalan dan membantu menyediakan tempat tinggal serta pendidikan bagi anak yatim.",
    shelterCardTitle = "Tempat Tinggal & Perawatan",
    shelterCardDesc = "Tempat tinggal yang aman, makanan, dan perawatan harian bagi anak-anak yatim.",
    educationCardTitle = "Pendidikan",
    educationCardDesc = "Biaya sekolah, buku, dan pembelajaran untuk masa depan yang lebih baik.",
    hadithQuote = "\"Aku dan orang yang menanggung anak yatim di surga seperti ini,\" lalu beliau merapatkan jari telunjuk dan jari tengahnya.",
    hadithRef = "Shahih al-Bukhari 6005",
    ctaJoin = "Bergabung dengan Klub Donasi",
    ctaDismissToday = "Tutup untuk Hari Ini",
    ctaMaybeLater = "Nanti Saja"
)

/**
 * Turkish puts the percent sign before the number and attaches a case suffix to it (%100'ü), so
 * changing the figure means checking the suffix as well.
 */
private val TurkishDonationNotice = DonationNoticeStrings(
    badge = "Yetimhane Bağış Duyurusu",
    title = "Yetimlere Destek Olun",
    subtitle = "Satın aldığınız her lisans bir bağıştır",
    coreNotice = "Bu uygulamanın lisans gelirlerinin %100'ü, anne babasız çocuklara bakan yetimhanelere gider. Bir lisans anahtarıyla Bağış Kulübü'ne katılarak uygulamanın yaşamasını sağlar, yetimlere barınak ve eğitim sunulmasına yardımcı olursunuz.",
    shelterCardTitle = "Barınma ve Bakım",
    shelterCardDesc = "Yetim çocuklar için güvenli barınak, yiyecek ve günlük bakım.",
    educationCardTitle = "Eğitim",
    educationCardDesc = "Daha iyi bir gelecek için okul masrafları, kitaplar ve öğrenim.",
    hadithQuote = "\"Ben ve yetime bakan kimse cennette şöyle yan yana olacağız\" buyurdu ve işaret parmağı ile orta parmağını birleştirdi.",
    hadithRef = "Sahih-i Buhârî 6005",
    ctaJoin = "Bağış Kulübü'ne Katıl",
    ctaDismissToday = "Bugünlük Kapat",
    ctaMaybeLater = "Belki Sonra"
)

/**
 * French puts a space before the percent sign and uses guillemets for the quote, so hadithQuote
 * needs no escaped double quotes.
 */
private val FrenchDonationNotice = DonationNoticeStrings(
    badge = "Avis de don pour les orphelinats",
    title = "Soutenez les orphelins",
    subtitle = "Chaque licence achetée est un don",
    coreNotice = "100 % des recettes des licences de cette application sont reversées à des orphelinats qui prennent soin d'enfants privés de leurs parents. En rejoignant le Club des donateurs avec une clé de licence, vous faites vivre l'application et aidez à offrir un abri et une éducation aux orphelins.",
    shelterCardTitle = "Abri et soins",
    shelterCardDesc = "Un logement sûr, de la nourriture et des soins quotidiens pour les enfants orphelins.",
    educationCardTitle = "Éducation",
    educationCardDesc = "Frais de scolarité, livres et apprentissage pour un avenir meilleur.",
    hadithQuote = "« Moi et celui qui prend en charge un orphelin serons au Paradis comme ceci », et il joignit son index et son majeur.",
    hadithRef = "Sahih al-Bukhari 6005",
    ctaJoin = "Rejoindre le Club des donateurs",
    ctaDismissToday = "Masquer pour aujourd'hui",
    ctaMaybeLater = "Plus tard"
)
