/*
 * Tests the duas list with its category chips and read-aloud button, the tasbih counter, and the
 * wudu and rakat guides. Each screen is composed on its own, and a tall display keeps the items
 * under test composed. The duas tests build a MainViewModel, and the speech test reports SUCCESS
 * to the TextToSpeech init listener as the Quran tests do. The tasbih, wudu and rakat screens take
 * no view model, so their state lives inside the composition and each test drives it only through
 * clicks and taps.
 */
package com.dorromex.npbywpm.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech

// A tall screen, so each list composes all the items a test looks at.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1800dp")
class SacredSectionsTest {
    @get:Rule
    val compose = createComposeRule()

    private val app = ApplicationProvider.getApplicationContext<NamazApplication>()

    /**
     * Requiring a click action keeps the match to the chip when the same label also appears as
     * plain text.
     */
    private fun chip(label: String) = compose.onNode(hasText(label) and hasClickAction())

    @Test
    fun categoryChipLeavesOnlyItsDuas() {
        val vm = MainViewModel(app)
        compose.setContent { MyApplicationTheme { DuasScreen(vm) } }
        // With the default All category, duas from every category are listed.
        compose.onNodeWithText("Before Eating").assertExists()

        chip("Sleep").performClick()
        compose.onNodeWithText("Before Sleeping").assertExists()
        compose.onNodeWithText("Upon Waking Up").assertExists()
        compose.onNodeWithText("Before Eating").assertDoesNotExist()
        compose.onNodeWithText("Leaving the Home").assertDoesNotExist()

        // Choosing All again brings back the rows the Sleep filter removed.
        chip("All").performClick()
        compose.onNodeWithText("Before Eating").assertExists()
    }

    @Test
    fun duaCardReadsAloud() {
        val vm = MainViewModel(app)
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        compose.setContent { MyApplicationTheme { DuasScreen(vm) } }

        // Every card has a read-aloud button, so index 0 picks the first card's.
        compose.onAllNodesWithContentDescription("Read aloud")[0].performClick()
        compose.waitForIdle()
        assertEquals("Bismillah. In the name of Allah.", shadowOf(tts).lastSpokenText)
    }

    @Test
    fun tasbihTapsPastTargetCompleteALapAndChipsResetTheCount() {
        compose.setContent { MyApplicationTheme { TasbihScreen() } }
        val counter = compose.onNodeWithTag("tasbih_counter")
        // The numbers fit a 33-tap lap: tap 33 closes the lap and resets the count, and tap 34
        // starts the new count at 1.
        repeat(34) { counter.performTouchInput { click() } }
        compose.onNodeWithTag("tasbih_count").assertTextEquals("1")
        compose.onNodeWithTag("tasbih_laps").assertTextEquals("1")
        compose.onNodeWithTag("tasbih_total").assertTextEquals("34")

        // Another preset starts its count again; laps and total stay.
        chip("Alhamdulillah").performClick()
        compose.onNodeWithTag("tasbih_count").assertTextEquals("0")
        // Two more taps bring the total to 34 + 2 = 36.
        repeat(2) { counter.performTouchInput { click() } }
        // Tapping the chip already selected keeps the running count.
        chip("Alhamdulillah").performClick()
        compose.onNodeWithTag("tasbih_count").assertTextEquals("2")
        compose.onNodeWithTag("tasbih_laps").assertTextEquals("1")
        // The laps and total kept their values across both chip clicks.
        compose.onNodeWithTag("tasbih_total").assertTextEquals("36")
    }

    @Test
    fun wuduNextAndPreviousWalkTheSteps() {
        compose.setContent { MyApplicationTheme { WuduGuide() } }
        val previous = compose.onNodeWithText("Previous")
        val next = compose.onNodeWithText("Next")
        compose.onNodeWithText("Intention & Bismillah").assertExists()
        // The first step has nothing before it, so Previous is disabled.
        previous.assertIsNotEnabled()

        next.performClick()
        compose.onNodeWithText("Wash the Hands").assertExists()
        compose.onNodeWithText("Intention & Bismillah").assertDoesNotExist()
        previous.assertIsEnabled().performClick()
        compose.onNodeWithText("Intention & Bismillah").assertExists()

        // Nine more clicks from step 1 reach step 10, the last.
        repeat(9) { next.performClick() }
        compose.onNodeWithText("Step 10 of 10").assertExists()
        compose.onNodeWithText("Supplication After Wudu").assertExists()
        // Next is disabled on the last step.
        next.assertIsNotEnabled()

        // performScrollToNode fails when no node matches, so these lines must exist in the
        // scrolling content below the steps.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Vomiting a mouthful."))
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Washing both feet including the ankles."))
    }

    @Test
    fun rakatCardTapExpandsItAndCollapsesTheOther() {
        compose.setContent { MyApplicationTheme { RakatGuideScreen() } }
        // Each card is found by its rakat summary, which stays visible whether the card is open or
        // closed.
        val fajr = compose.onNodeWithText("2 Sunnah • 2 Fardh")
        val dhuhr = compose.onNodeWithText("4 Sunnah • 4 Fardh • 2 Sunnah • 2 Nafl")
        // The cards start collapsed, so no reference text is shown.
        compose.onNodeWithText("Sahih Muslim 725").assertDoesNotExist()

        fajr.performClick()
        compose.onNodeWithText("Sahih Muslim 725").assertExists()

        // Opening Dhuhr closes Fajr, so at most one card is expanded at a time.
        dhuhr.performClick()
        compose.onNodeWithText("Sahih Muslim 728").assertExists()
        compose.onNodeWithText("Sahih Muslim 725").assertDoesNotExist()

        // Tapping the open card again collapses it.
        dhuhr.performClick()
        compose.onNodeWithText("Sahih Muslim 728").assertDoesNotExist()
    }
}
