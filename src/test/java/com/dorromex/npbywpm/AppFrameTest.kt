/*
 * Robolectric Compose tests that drive NamazProTabs with a real MainViewModel built on the app
 * that startedApp returns. The first test taps each bottom-bar tab and checks for a text found on
 * that screen. It then opens Tasbih from the Quran tab, comes back with Back, and taps a prayer
 * name to open its Salah details. The second test taps the battery prompt's buttons on the small
 * default screen. The third answers the location permission prompt and waits for a GPS fix to
 * reach the view model's preferences.
 */
package com.dorromex.npbywpm

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.dorromex.npbywpm.ui.MainViewModel
import com.dorromex.npbywpm.ui.theme.MyApplicationTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AppFrameTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * JUnit 4 creates a new AppFrameTest for each test method, so each test gets its own app.
     */
    private val app = startedApp()

    @Test
    fun theBarOpensEachTabsScreenAndTheSacredSections() {
        val viewModel = MainViewModel(app)
        compose.setContent { MyApplicationTheme { NamazProTabs(viewModel) } }
        // The Dashboard text is the current month and year, formatted in US English when the test
        // runs, so it matches whichever month the test runs in.
        val screens = listOf(
            AppNavTab.DASHBOARD to SimpleDateFormat("MMMM yyyy", Locale.US).format(Date()),
            AppNavTab.QIBLA to "Qibla Direction",
            AppNavTab.MOSQUES to "Nearby Mosques",
            AppNavTab.QURAN to "Wudu Guide",
            AppNavTab.PRAYERS to "Auto-detected GPS"
        )
        // assertExists checks the semantics tree only, so a text below the fold still passes.
        for ((tab, text) in screens) {
            compose.onNodeWithTag(tab.testTag).performClick()
            compose.onNodeWithText(text).assertExists()
        }
        compose.onNodeWithTag(AppNavTab.QURAN.testTag).performClick()
        compose.onNodeWithText("Tasbih").performClick()
        // Tasbih replaces the Wudu Guide screen, so its title must be gone until Back restores it.
        compose.onNodeWithText("Wudu Guide").assertDoesNotExist()
        compose.onNode(hasContentDescription("Back")).performClick()
        compose.onNodeWithText("Wudu Guide").assertExists()

        // a prayer's name on the Prayers tab opens its Salah details
        compose.onNodeWithTag(AppNavTab.PRAYERS.testTag).performClick()
        compose.onNodeWithText("Asr").performScrollTo().performClick()
        assertEquals("Asr", viewModel.activeSalahAlarm.value?.canonicalPrayerName)
    }

    // Robolectric's default screen, 320x470dp: the battery card scrolls inside its half of the height.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    fun onASmallScreenTheBatteryPromptsButtonsCanBeTappedAndItHides() {
        // The permission is granted before setContent, so the first composition already sees it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        compose.setContent { MyApplicationTheme { NamazProTabs(MainViewModel(app)) } }
        compose.onNodeWithTag("home_city").assertIsDisplayed()
        compose.onNodeWithText("Set No Battery Restriction").performScrollTo().performClick()
        // Robolectric records the intents that are started; this reads the one the click launched.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(app).nextStartedActivity.action)
        compose.onNodeWithText("Remind Me Later").performScrollTo().performClick()
        compose.onNodeWithText("Remind Me Later").assertDoesNotExist()
        compose.onNodeWithText("Fajr").assertIsDisplayed()
    }

    @Test
    fun theLocationPromptAsksForThePermissionAndThenDetects() {
        val viewModel = MainViewModel(app)
        val gps = Location(LocationManager.GPS_PROVIDER).apply { latitude = 21.4225; longitude = 39.8262 }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps)
        compose.setContent { MyApplicationTheme { NamazProTabs(viewModel) } }

        compose.onNodeWithText("Grant Location Permission").performClick()
        // The click's permission request is captured so it can be answered with the same request
        // code.
        val request = shadowOf(compose.activity).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The permissions are granted in the shadow first, so later permission checks agree with
        // the callback. The result is then delivered by hand, with one PERMISSION_GRANTED for each
        // requested permission.
        @Suppress("DEPRECATION")
        compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })

        // The wait ends once the stored latitude is below 22, which the fix at 21.4225 satisfies.
        waitUntil { viewModel.userPreferences.value.location.latitude < 22 }
        assertEquals(21.4225, viewModel.userPreferences.value.location.latitude, 0.001)
        compose.onNodeWithText("Grant Location Permission").assertDoesNotExist()
    }
}
