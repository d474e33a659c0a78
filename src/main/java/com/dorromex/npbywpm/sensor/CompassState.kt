package com.dorromex.npbywpm.sensor

/**
 * The device heading from CompassSensorManager: azimuth in degrees [0,360) clockwise from
 * magnetic north, and whether the device has the sensors to measure it.
 */
data class CompassState(
    val azimuth: Float = 0f,
    val isSensorAvailable: Boolean = false
)
