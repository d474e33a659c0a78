/*
 * Tests the Qibla screen's bearing and distance text and its compass against Robolectric's shadow
 * SensorManager. Each test adds the sensors it needs to the shadow before the view model and
 * screen are built. The screen then registers a single listener, and send pushes a synthetic event
 * to that listener and waits for Compose so the new azimuth is visible. The cases cover no sensor
 * at all, a rotation vector sensor, and the accelerometer plus magnetometer pair used when no
 * rotation vector exists. They also check that the listener is removed once the screen leaves
 * composition.
 */
package com.dorromex.npbywpm.ui.screens

import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.dorromex.npbywpm.NamazApplication
import com.dorromex.npbywpm.data.repository.UserLocation
import com.dorromex.npbywpm.ui.MainViewModel
import com.dorromex.npbywpm.ui.theme.MyApplicationTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder

@RunWith(RobolectricTestRunner::class)
class QiblaScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val app = ApplicationProvider.getApplicationContext<NamazApplication>()
    /**
     * Shadow of the real SensorManager service, so sensors added through it are the ones the app
     * finds when it queries for them.
     */
    private val sensors = shadowOf(app.getSystemService(SensorManager::class.java))

    /**
     * Builds a sensor of the given type, registers it with the shadow and returns it for later
     * events.
     */
    private fun addSensor(type: Int): Sensor = SensorBuilder.newBuilder().setType(type).build().also { sensors.addSensor(it) }

    private fun send(sensor: Sensor, vararg values: Float) {
        // Waiting for idle lets state and recomposition catch up, so assertions read the heading
        // this event produced.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build())
        compose.waitForIdle()
    }

    @Test
    fun bearingAndDistanceForStoredLocation_noSensorNotice() {
        app.prayerRepository.updateLocation(UserLocation("London", "UK", 51.5074, -0.1278, false))
        val vm = MainViewModel(app)
        compose.setContent { MyApplicationTheme { QiblaScreen(vm) } }

        // Published figures for London: Qibla 119 degrees (ESE), about 4,794 km to the Kaaba.
        compose.onNodeWithTag("qibla_bearing").assertTextContains("119.0° ESE")
        compose.onNodeWithTag("qibla_distance").assertTextContains("4,794 km")
        // No sensor was added in this test, so the compass reports itself unavailable.
        assertFalse(vm.compassState.value.isSensorAvailable)
        compose.onNodeWithText("No compass sensor", substring = true).assertExists()
        // And the screen registered no listener at all.
        assertTrue(sensors.listeners.isEmpty())
    }

    @Test
    fun rotationVectorHeadingTurnsDial_leavingTabUnregisters() {
        val rotation = addSensor(Sensor.TYPE_ROTATION_VECTOR)
        val vm = MainViewModel(app)
        var shown by mutableStateOf(true)
        compose.setContent { MyApplicationTheme { if (shown) QiblaScreen(vm) } }
        compose.waitForIdle()
        // single() fails on zero or several listeners, so this also checks the screen registers
        // exactly one.
        val listener = sensors.listeners.single()
        assertTrue(sensors.hasListener(listener, rotation))

        // A quarter turn clockwise about the vertical axis: the phone's top faces east.
        send(rotation, 0f, 0f, -0.70710677f, 0.70710677f)
        // The 0.5 degree tolerance absorbs float rounding in the conversion to azimuth.
        assertEquals(90f, vm.compassState.value.azimuth, 0.5f)
        compose.onNodeWithTag("qibla_dial").assertTextContains("90°")

        // Dropping the screen from composition should end its sensor registration.
        shown = false
        compose.waitForIdle()
        // Without a sensor argument, hasListener checks for a registration on any sensor.
        assertFalse(sensors.hasListener(listener))
    }

    @Test
    fun accelerometerWithMagnetometerWhenNoRotationVector() {
        val accel = addSensor(Sensor.TYPE_ACCELEROMETER)
        val magnet = addSensor(Sensor.TYPE_MAGNETIC_FIELD)
        val vm = MainViewModel(app)
        compose.setContent { MyApplicationTheme { QiblaScreen(vm) } }
        compose.waitForIdle()
        val listener = sensors.listeners.single()
        // Only this pair was added, so the one listener must cover both sensors.
        assertTrue(sensors.hasListener(listener, accel) && sensors.hasListener(listener, magnet))

        // Lying flat; the field's northward part runs along the phone's x axis, so its top faces west.
        send(accel, 0f, 0f, 9.81f)
        assertEquals("no heading before both readings", 0f, vm.compassState.value.azimuth, 0f)
        // The large negative z is the field's downward dip; with gravity along +z only the x part
        // sets the heading, putting north to the phone's right.
        send(magnet, 22f, 0f, -40f)
        assertEquals(270f, vm.compassState.value.azimuth, 0.5f)
        // The dial shows the heading as whole degrees.
        compose.onNodeWithTag("qibla_dial").assertTextContains("270°")
    }
}
