/*
 * Drives DonationNoticeHost in a compose rule: the share button, the two ways to close the notice,
 * and the strings for a chosen language. The view model holds the persisted dismissal, while Maybe
 * Later rests only on the host's own state. rehost takes the host out of composition and puts it
 * back, which tells the two apart.
 */
package com.dorromex.npbywpm.ui.components

import android.content.Intent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.dorromex.npbywpm.NamazApplication
import com.dorromex.npbywpm.ui.MainViewModel
import com.dorromex.npbywpm.ui.theme.MyApplicationTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DonationNoticeTest {
    @get:Rule
    val compose = createComposeRule()

    private val app = ApplicationProvider.getApplicationContext<NamazApplication>()
    private val title = "Support the Orphans"

    @Test
    fun noticeShowsEachDayUntilDismissedForToday() {
        val vm = MainViewModel(app)
        // Setting hosted to false removes the host, so its remembered state is dropped as when the
        // screen starts anew.
        var hosted by mutableStateOf(true)
        compose.setContent { MyApplicationTheme { if (hosted) DonationNoticeHost(vm) } }
        fun rehost() {
            hosted = false
            compose.waitForIdle()
            hosted = true
            compose.waitForIdle()
        }
        compose.onNodeWithText(title).assertIsDisplayed()

        compose.onNodeWithText("Share with Friends & Family").performScrollTo().performClick()
        // The click starts an activity whose EXTRA_INTENT holds the ACTION_SEND intent actually
        // shared, and the test unwraps it.
        val send = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Sahih al-Bukhari 6005"))

        // Maybe later closes it only for now: a new start of the day's screen shows it again.
        compose.onNodeWithText("Maybe Later").performScrollTo().performClick()
        compose.onNodeWithText(title).assertDoesNotExist()
        rehost()
        compose.onNodeWithText(title).assertIsDisplayed()

        compose.onNodeWithText("Dismiss for Today").performScrollTo().performClick()
        compose.onNodeWithText(title).assertDoesNotExist()
        rehost()
        compose.onNodeWithText(title).assertDoesNotExist()
        // The view model holds the dismissal for today, which is why it survives the rehost above.
        assertTrue(vm.isDonationNoticeDismissedForToday())
    }

    @Test
    fun stringsFollowChosenLanguage() {
        val vm = MainViewModel(app)
        vm.updateLanguage("fr")
        compose.setContent { MyApplicationTheme { DonationNoticeHost(vm) } }
        compose.onNodeWithText("Soutenez les orphelins").assertIsDisplayed()
        compose.onNodeWithText("Masquer pour aujourd'hui").performScrollTo().assertIsDisplayed()

        // Assamese has no translation of its own: English stands in.
        compose.runOnIdle { vm.updateLanguage("as") }
        compose.onNodeWithText(title).performScrollTo().assertIsDisplayed()
        compose.onNodeWithText("Dismiss for Today").performScrollTo().assertIsDisplayed()
    }
}
