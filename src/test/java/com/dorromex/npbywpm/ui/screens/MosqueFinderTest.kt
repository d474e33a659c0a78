/*
 * Drives the mosque finder screen under Robolectric with a MainViewModel built after a location is
 * stored in the app's prayer repository. The app is pointed at an Overpass URL through a system
 * property. By default this is a local port with nothing listening, so the live lookup fails.
 * withOverpass instead points it at a local HttpServer that answers each decoded query from a
 * lambda. The tests check which rows show, the Jumu'ah chip filter, the intents fired for
 * directions, search and call, and that a slow answer for an old location cannot overwrite the
 * list for a newer one. The property is set before each test and cleared after it.
 */
package com.dorromex.npbywpm.ui.screens

import android.content.Intent
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.dorromex.npbywpm.NamazApplication
import com.dorromex.npbywpm.data.repository.UserLocation
import com.dorromex.npbywpm.ui.MainViewModel
import com.dorromex.npbywpm.ui.theme.MyApplicationTheme
import com.dorromex.npbywpm.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicReference

// A tall screen, so the lazy list composes every row and a missing row means a filtered one.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h4000dp")
class MosqueFinderTest {
    /**
     * The rule owns the composition; show calls setContent once per test and builds the screen
     * only after the location is stored.
     */
    @get:Rule
    val compose = createComposeRule()
    /**
     * Robolectric's application, typed as NamazApplication so its prayerRepository can be reached;
     * the same instance backs the view model and the shadow that records started activities.
     */
    private val app = ApplicationProvider.getApplicationContext<NamazApplication>()

    /**
     * Runs before each test, so every test starts with a dead endpoint; withOverpass overwrites it
     * for the length of its block.
     */
    @Before
    fun noOverpass() {
        // A closed port: the live lookup fails at once, so the list holds static and generated rows.
        val port = ServerSocket(0).use { it.localPort }
        // ServerSocket(0) takes a free ephemeral port and use closes it again, so this URL names a
        // port with no listener.
        System.setProperty(PROPERTY, "http://127.0.0.1:$port/api/interpreter")
    }

    @After
    fun clearProperty() {
        // Clearing the property keeps one test's URL, including a withOverpass server's, from
        // reaching the next test in the same JVM.
        System.clearProperty(PROPERTY)
    }

    // The location is stored before the view model starts, as at an app start.
    private fun show(city: String, lat: Double, lng: Double) {
        // Storing first means the view model builds its list for this location from the start,
        // without a later update call.
        app.prayerRepository.updateLocation(UserLocation(city, "India", lat, lng, false))
        val vm = MainViewModel(app)
        compose.setContent { MyApplicationTheme { MosqueFinderScreen(vm) } }
        compose.waitForIdle()
    }

    @Test
    fun storedLocationListsItsNearbyMosquesAndFillsUpWithGeneratedOnes() {
        show("Guwahati", 26.18, 91.745)
        compose.onNodeWithText("Burha Jame Masjid").assertExists()
        compose.onNodeWithText("Machkhowa Idgah & Jama Masjid").assertExists()
        // Fewer than five within 35 km: generated markers named after the city fill the list.
        compose.onNodeWithText("Guwahati Markaz Masjid").assertExists()
        // Adabari is the Dhubri mosque, about 1.81 degrees of longitude east of Guwahati at
        // latitude 26, roughly 180 km, far past 35 km, so its absence shows distant static rows
        // are filtered out.
        compose.onNodeWithText("Adabari Chagolchara Chariali Jama Masjid").assertDoesNotExist()
    }

    @Test
    fun jumuahChipRemovesMosquesWithoutJumuah() {
        show("Dhubri", 26.03556, 89.93303)
        compose.onNodeWithText("Tumni Chariali Jama Masjid").assertExists()
        // The chip toggles a filter; waitForIdle lets the list recompose before the rows are
        // checked.
        compose.onNodeWithText("Jumu'ah Prayer").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Tumni Chariali Jama Masjid").assertDoesNotExist()
        // A mosque that offers Jumu'ah stays, so the chip narrows the list rather than emptying
        // it.
        compose.onNodeWithText("Bidyapara Jama Masjid & Markaz").assertExists()
    }

    @Test
    fun directionsAndSearchAllOpenGoogleMaps() {
        show("Dhubri", 26.03556, 89.93303)
        // The first row is the nearest mosque, Adabari.
        compose.onAllNodesWithText("Directions")[0].performClick()
        // nextStartedActivity takes the recorded intent off Robolectric's queue, so the next call
        // sees only the search intent.
        val directions = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, directions.action)
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=26.0382,89.9365", directions.dataString)

        compose.onNodeWithText("Search All on Google Maps").performClick()
        val search = shadowOf(app).nextStartedActivity.dataString!!
        // Only the prefix is checked, so the number of decimals printed after the stored latitude
        // 26.03556 does not matter; the search is centred on the user, not on a row.
        assertTrue(search, search.startsWith("https://www.google.com/maps/search/mosque/@26.035"))
    }

    @Test
    fun liveOverpassResultIsMergedIntoTheList() {
        // The server handler runs on the HttpServer's own thread, so the last decoded query is
        // handed back through an AtomicReference.
        val query = AtomicReference("")
        withOverpass({ q ->
            query.set(q)
            """{"elements":[{"type":"way","id":42,"center":{"lat":3.1489,"lon":101.6958},
                "tags":{"name":"Masjid Jamek Sultan Abdul Samad","addr:city":"Kuala Lumpur","phone":"+60 3 2691 2829"}}]}"""
        }) {
            show("Kuala Lumpur", 3.15, 101.70)
            // The live answer arrives asynchronously over HTTP, so the test polls for up to 15
            // seconds rather than relying on waitForIdle.
            compose.waitUntil(15_000) {
                compose.onAllNodesWithText("Masjid Jamek Sultan Abdul Samad").fetchSemanticsNodes().isNotEmpty()
            }
            // A static row still being present shows that the live result is merged in and does
            // not replace the list.
            compose.onNodeWithText("National Mosque of Malaysia (Masjid Negara)").assertExists()
            // around:15000 asks Overpass for a 15000 m radius around the stored latitude, and out
            // center 30 caps the result at 30 elements, with centres for ways.
            assertTrue(query.get(), query.get().contains("(around:15000,3.15"))
            assertTrue(query.get(), query.get().contains("out center 30;"))
            // Only the live mosque carries a phone tag, so one row offers Call, and it dials.
            compose.onNodeWithContentDescription("Call").performClick()
            val dial = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_DIAL, dial.action)
            // The phone tag's text goes into the tel URI as is, spaces included.
            assertEquals("tel:+60 3 2691 2829", dial.dataString)
        }
    }

    @Test
    fun aLateLiveAnswerForAnOldLocationDoesNotReplaceTheNewList() {
        withOverpass({ q ->
            if (q.contains("around:15000,3.14")) {
                Thread.sleep(1500)
                """{"elements":[{"type":"node","id":7,"lat":3.1489,"lon":101.6958,
                    "tags":{"name":"Masjid Jamek Sultan Abdul Samad"}}]}"""
            } else """{"elements":[]}"""
        }) {
            // Works on the view model's flows alone, with no screen composed.
            app.prayerRepository.updateLocation(UserLocation("Kuala Lumpur", "Malaysia", 3.14, 101.69, false))
            val vm = MainViewModel(app)
            // The Kuala Lumpur list is non-empty here, but its live answer takes at least 1.5 s,
            // so the location change below can come while that request is still pending.
            waitUntil { vm.nearbyMosques.value.isNotEmpty() }
            vm.updateLocation("Guwahati", "India", 26.18, 91.745)
            // past the old location's slow answer
            val end = System.currentTimeMillis() + 3000
            waitUntil { System.currentTimeMillis() > end }
            assertTrue(vm.nearbyMosques.value.any { it.name == "Burha Jame Masjid" })
            assertTrue(vm.nearbyMosques.value.none { it.name == "Masjid Jamek Sultan Abdul Samad" })
        }
    }

    // Runs [block] with the app pointed at a local Overpass server that answers each decoded query with [answer].
    private fun withOverpass(answer: (String) -> String, block: () -> Unit) {
        // Port 0 picks a free port and backlog 0 leaves the queue length to the system; the "/"
        // context matches every path, /api/interpreter included.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val body = answer(URLDecoder.decode(ex.requestURI.rawQuery, "UTF-8")).toByteArray()
            // The exact body length is sent before the body is written; closing the response
            // stream ends the exchange.
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        // Replaces the dead URL set in @Before; @After clears it again.
        System.setProperty(PROPERTY, "http://127.0.0.1:${server.address.port}/api/interpreter")
        try {
            block()
        } finally {
            // Stopping in finally frees the port and the server thread even when an assertion
            // fails; 0 means open exchanges are not waited for.
            server.stop(0)
        }
    }

    private companion object {
        /**
         * One key shared by setup, withOverpass and teardown.
         */
        const val PROPERTY = "npbywpm.overpass.url"
    }
}
