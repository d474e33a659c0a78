/*
 * Exercises the Quran and Hadith screens: choosing a translation language through chips, reading
 * an ayah or a whole surah aloud through Robolectric's ShadowTextToSpeech, copying an ayah and
 * sharing a hadith. The speech tests take the last TextToSpeech instance, the one created while
 * the view model is built. They report SUCCESS to its init listener before the screen is shown,
 * then compare what the shadow recorded as spoken. Surah 112 is opened each time by its test tag.
 */
package com.dorromex.npbywpm.ui.screens

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.dorromex.npbywpm.NamazApplication
import com.dorromex.npbywpm.ui.MainViewModel
import com.dorromex.npbywpm.ui.theme.MyApplicationTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class QuranScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val app = ApplicationProvider.getApplicationContext<NamazApplication>()

    private fun chooseLanguage(code: String) {
        // The chips sit in a scrolling row, so the target chip is scrolled into view before it is
        // clicked.
        compose.onNodeWithTag("language_chips").performScrollToNode(hasTestTag("lang_chip_$code"))
        compose.onNodeWithTag("lang_chip_$code").performClick()
    }

    @Test
    fun chosenLanguageShowsItsTranslationOrEnglish() {
        val vm = MainViewModel(app)
        compose.setContent { MyApplicationTheme { QuranScreen(vm) } }
        compose.onNodeWithTag("surah_item_112").performClick()

        chooseLanguage("bn")
        compose.onNodeWithText("বলুন, তিনি আল্লাহ, এক ও অদ্বিতীয়।").assertExists()
        compose.onNodeWithText("Say: He is Allah, the One.").assertDoesNotExist()

        // Assamese has no translation: the English one shows.
        chooseLanguage("as")
        compose.onNodeWithText("Say: He is Allah, the One.").assertExists()
        // The choice is stored in preferences even though the screen falls back to English.
        assertEquals("as", vm.userPreferences.value.selectedLanguageCode)
    }

    @Test
    fun ayahIsReadAloudAndCopied() {
        val vm = MainViewModel(app)
        // Read after the view model is built, so this is the instance it created.
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        compose.setContent { MyApplicationTheme { QuranScreen(vm) } }
        compose.onNodeWithTag("surah_item_112").performClick()

        compose.onNodeWithTag("ayah_play_1").performClick()
        // The spoken text is the translation, then ". ", then the transliteration; the translation
        // ends in its own period, hence the doubled one.
        assertEquals("Say: He is Allah, the One.. Qul huwal-lahu ahad", shadowOf(tts).lastSpokenText)
        // The highlighted id is "ayah_" followed by the ayah number.
        assertEquals("ayah_1", vm.currentSpeakingId.value)

        compose.onNodeWithTag("ayah_copy_1").performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy joins the Arabic, the transliteration and the translation with newlines, with
        // the surah name and ayah number in brackets.
        assertEquals(
            "قُلْ هُوَ اللَّهُ أَحَدٌ\nQul huwal-lahu ahad\nSay: He is Allah, the One. [Al-Ikhlas 1]",
            clipboard.primaryClip!!.getItemAt(0).text.toString()
        )
    }

    @Test
    fun wholeSurahIsReadAyahAfterAyah() {
        val vm = MainViewModel(app)
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        compose.setContent { MyApplicationTheme { QuranScreen(vm) } }
        compose.onNodeWithTag("surah_item_112").performClick()

        compose.onNodeWithTag("play_surah").performClick()
        compose.waitForIdle()
        val surah = vm.surahs.first { it.number == 112 }
        // The expected list is built from the surah's own ayahs in the same
        // translation-then-transliteration form, so every ayah must be spoken, in order, and
        // nothing else.
        assertEquals(surah.ayahs.map { "${it.translation}. ${it.transliteration}" }, shadowOf(tts).spokenTextList)
        // Done: nothing is highlighted and the button offers to play again.
        assertEquals(null, vm.currentSpeakingId.value)
        compose.onNodeWithText("Play All").assertExists()
    }

    @Test
    fun hadithIsSharedInTheChosenLanguage() {
        val vm = MainViewModel(app)
        // The language is set on the view model before the screen is composed, so the first frame
        // already shows the Bengali text.
        vm.updateLanguage("bn")
        compose.setContent { MyApplicationTheme { HadithScreen(vm) } }
        compose.onNodeWithText("নিয়ত").assertExists()

        compose.onNodeWithTag("hadith_share_1").performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The untyped getParcelableExtra is deprecated, hence the suppression.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is the Arabic, a blank line, the translation in the chosen language, a
        // blank line, then the narrator and source.
        assertEquals(
            "إِنَّمَا الْأَعْمَالُ بِالنِّيَّاتِ، وَإِنَّمَا لِكُلِّ امْرِئٍ مَا نَوَى\n\n" +
                "সকল কাজ নিয়তের উপর নির্ভরশীল, আর প্রত্যেক ব্যক্তি তা-ই পাবে যা সে নিয়ত করেছে।\n\n" +
                "— Umar ibn al-Khattab (Sahih al-Bukhari 1)",
            send.getStringExtra(Intent.EXTRA_TEXT)
        )
    }
}
