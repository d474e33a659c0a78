/*
 * Runs LicenseGate and LicenseCard against a local HTTP server whose URL the test publishes in a
 * system property. The server records each form action it receives, so tests can check both what
 * the screen shows and which requests were sent. Each test that needs the server starts its own,
 * and the After method stops it and clears the property. This keeps one test's server from
 * answering another test's requests.
 */
package com.dorromex.npbywpm.ui.components

import android.content.Intent
import androidx.compose.material3.Text
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ApplicationProvider
import com.dorromex.npbywpm.NamazApplication
import com.dorromex.npbywpm.ui.MainViewModel
import com.dorromex.npbywpm.ui.theme.MyApplicationTheme
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class LicenseGateTest {
    @get:Rule
    val compose = createComposeRule()

    private val app = ApplicationProvider.getApplicationContext<NamazApplication>()
    /**
     * The server's handler thread writes this list while the test thread reads it, hence a
     * copy-on-write list.
     */
    private val actions = CopyOnWriteArrayList<String>()
    private var server: HttpServer? = null

    // The test's own licence server: refuses every action, except check_update when given an answer.
    private fun startServer(updateAnswer: String? = null) {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex ->
            val form = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            // The action is the value of the first action= field in the form body; a request
            // without one makes first throw inside the handler.
            val action = form.split("&").first { it.startsWith("action=") }.substringAfter("=")
            actions += action
            // Only check_update succeeds, and only when an answer was given. Every other action
            // gets a success:false body whose error names the action, which the screen shows and
            // the tests wait for.
            val body = if (action == "check_update" && updateAnswer != null) updateAnswer
            else """{"success":false,"error":"Refused by test server: $action"}"""
            val bytes = body.toByteArray()
            // The length sent is the byte count, not the character count, so multibyte text is
            // still sent whole.
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        s.start()
        server = s
        // The handler is registered at /, so it answers this path like any other.
        System.setProperty("npbywpm.license.url", "http://127.0.0.1:${s.address.port}/apps_suite/license.php")
    }

    @After
    fun stopServer() {
        // stop(0) closes at once, and clearing the property keeps later tests from aiming at a
        // stopped server.
        server?.stop(0)
        System.clearProperty("npbywpm.license.url")
    }

    private fun showGate(): MainViewModel {
        val vm = MainViewModel(app)
        compose.setContent { MyApplicationTheme { LicenseGate(vm) { Text("App content") } } }
        return vm
    }

    /**
     * Fifteen seconds allows for a real network round trip to the local server.
     */
    private fun waitForText(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun refusedTrialPutsWallBeforeAppAndActivationIsRefused() {
        startServer()
        val vm = showGate()
        // The gate asks for the trial at start, and the refused answer's error text appears while
        // the app content stays hidden.
        waitForText("Refused by test server: check_trial")
        compose.onNodeWithText("App content").assertDoesNotExist()

        compose.onNodeWithText("I Have a License Key").performScrollTo().performClick()
        compose.onNodeWithText("Activate").performScrollTo().performClick()
        compose.onNodeWithText("Please enter your license key.").assertIsDisplayed()
        // Settling pending work first means a request started by the empty-key click would already
        // be recorded before the check.
        compose.waitForIdle()
        assertFalse("an empty key must not reach the server", "activate" in actions)

        compose.onNodeWithText("Enter License Key").performTextInput("NP-TEST-0001")
        compose.onNodeWithText("Activate").performScrollTo().performClick()
        waitForText("Refused by test server: activate")
        compose.onNodeWithText("App content").assertDoesNotExist()
        // A refused activation leaves the licence state false as well as keeping the wall in
        // place.
        assertFalse(vm.isLicensed.value)
    }

    // On the default 320dp-wide screen, Check Updates moves under Activate License rather than
    // wrapping its label.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // measures text as drawn
    fun licenceCardButtonLabelsStayOnOneLine() {
        compose.setContent { MyApplicationTheme { LicenseCard(MainViewModel(app)) } }
        for (label in listOf("Activate License", "Check Updates")) {
            val layouts = mutableListOf<TextLayoutResult>()
            // The action fills the list with the node's text layout, and single() requires exactly
            // one.
            compose.onNodeWithText(label).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
            assertEquals(label, 1, layouts.single().lineCount)
        }
    }

    @Test
    fun updateAnswerOpensUpdateDialog() {
        val download = "https://licensing.example/apps_suite/download.php?app=npbywpm&v=2.0.0"
        startServer(
            """{"success":true,"latest_version":"2.0.0","app_name":"Prayer App","download_url":"$download",""" +
                """"file_size":"12 MB","features":"Faster alarms"}"""
        )
        val vm = showGate()
        waitForText("Download & Update")
        compose.onNodeWithText("Faster alarms").assertIsDisplayed()

        compose.onNodeWithText("Download & Update").performClick()
        // Download opens the download URL as an ACTION_VIEW intent, which the system resolves.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(download, opened.dataString)

        compose.onNodeWithText("Remind Me Later").performClick()
        compose.onNodeWithText("Download & Update").assertDoesNotExist()
        // Remind Me Later clears updateInfo, and with it the dialog closes.
        assertNull(vm.updateInfo.value)
    }
}
