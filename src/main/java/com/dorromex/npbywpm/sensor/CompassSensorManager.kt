package com.dorromex.npbywpm.sensor

import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Publishes the device heading. It listens to the rotation vector sensor, or to the accelerometer
 * together with the magnetic field sensor when there is no rotation vector sensor.
 */
class CompassSensorManager(application: Application) : SensorEventListener {

    private val sensorManager = application.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val rotationSensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
    private val accelerometer: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private val magnetometer: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

    private val _compassState = MutableStateFlow(
        CompassState(isSensorAvailable = rotationSensor != null || (accelerometer != null && magnetometer != null))
    )
    val compassState: StateFlow<CompassState> = _compassState.asStateFlow()

    private val rotationMatrix = FloatArray(9)
    private val orientation = FloatArray(3)
    private var gravity: FloatArray? = null
    private var geomagnetic: FloatArray? = null
    private var isListening = false

    fun startListening() {
        if (isListening) return
        if (rotationSensor != null) {
            sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_UI)
            isListening = true
        } else if (accelerometer != null && magnetometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI)
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI)
            isListening = true
        }
    }

    fun stopListening() {
        sensorManager.unregisterListener(this)
        isListening = false
        // Old readings are dropped so a restart waits for a fresh pair.
        gravity = null
        geomagnetic = null
    }

    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            Sensor.TYPE_ROTATION_VECTOR -> {
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
                publishHeading()
            }
            Sensor.TYPE_ACCELEROMETER -> {
                gravity = event.values.copyOf()
                updateFromGravityAndField()
            }
            Sensor.TYPE_MAGNETIC_FIELD -> {
                geomagnetic = event.values.copyOf()
                updateFromGravityAndField()
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    private fun updateFromGravityAndField() {
        val g = gravity ?: return
        val m = geomagnetic ?: return
        // getRotationMatrix fails while the device is in free fall or the field is parallel to
        // gravity; the last heading then stays.
        if (SensorManager.getRotationMatrix(rotationMatrix, null, g, m)) {
            publishHeading()
        }
    }

    private fun publishHeading() {
        SensorManager.getOrientation(rotationMatrix, orientation)
        // getOrientation gives the azimuth in radians in (-pi, pi]; it is turned into [0, 360).
        val degrees = Math.toDegrees(orientation[0].toDouble()).toFloat()
        _compassState.value = _compassState.value.copy(azimuth = (degrees + 360f) % 360f)
    }
}
